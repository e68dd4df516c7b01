/*
 * Printer models known to the specification table; PrinterSpecification.getAll holds one entry
 * for each.
 */
package app.printer.spec;

public enum ModelType {
	Ftp_62gDsl000,
	Ftp_62hDsl100,
	Ftp_629Dsl350,
	Ftp_629Dsl310,
	Ftp_639Usl100,
	Ftp_639Usl200,
	Ftp_62eDsl200,
	Ftp_63gDsl483,
	Ftp_627Dsl440,
	Ftp_62hWsl001
}
