/*
 * Hands out output ids under the object's lock: getNextOutputId increments first and returns the
 * new id, so ids run 2 to 99999; once lastId reaches 99999 it resets to 1 and the next id is 2.
 */
package com.garvevel.ftp2166000r0.ftppos.internal;

public final class OutputIdController
{
    private final int minId;
    private int lastId;
    private final int maxId;

    public OutputIdController()
    {
        this.minId = 1;
        this.lastId = 1;
        this.maxId = 99999;
    }

    public int getNextOutputId()
    {
        synchronized (this)
        {
            if(this.lastId >= this.maxId)
            {
                this.lastId = this.minId;
            }

            this.lastId++;
            return this.lastId;
        }
    }

    public int getLastOutputId()
    {
        synchronized (this)
        {
            return this.lastId;
        }
    }
}
