/*
 * Lists the printer models, each of which PrinterConfiguration maps to a ModelType.
 */
package com.garvevel.ftp2166000r0.ftppos;

public enum PrinterModel
{
	Ftp_62gDsl000,
	Ftp_62hDsl100,
	Ftp_629Dsl350,
	Ftp_629Dsl310,
	Ftp_639Usl100,
	Ftp_639Usl200,
	Ftp_62eDsl200,
	Ftp_63gDsl483,
	Ftp_627Dsl440,
	Ftp_62hWsl001;
}
