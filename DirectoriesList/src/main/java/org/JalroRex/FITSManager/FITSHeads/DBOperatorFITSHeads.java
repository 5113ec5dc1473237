package org.JalroRex.FITSManager.FITSHeads;

import org.JalroRex.FITSManager.Util.DBOperator;

/**
 * Database access for the FITSHeads table, one row per header card.
 */
public class DBOperatorFITSHeads {
	
	private DBOperator m_dbo = new DBOperator();
	
	public DBOperator getDBOpeator() {
		return m_dbo;
	}
	/**
	 * create the following tables:<br> FITSHeads
	 */
	public static void createTables() {
		String sql = "";
		// The column widths follow a FITS card: an 8-character keyword and a value or comment
		// within the 80-character card, each with one spare character.
		sql = "CREATE TABLE FITSHeads " +
		"(id bigint NOT NULL PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)," +
		"fileid bigint NOT NULL, " +
		"hduindex int not null," +
		"itemindex int not null," +
		"keyword character varying(9)," +
		"value character varying(81)," +
		"comment character varying(81))";
		DBOperator.Execute(sql);
	}
	
	/**
	 * insert record to table FITSHeads<br>
	 * @param  fileID : fileid.
	 * @param hduID : hdu index.
	 * @param itemIndex: header card index.
	 * @param key: head card key word.
	 * @param value: header card value.
	 * @param comment: header card comment.
	 * @param isGetID: whether to return the id of the inserted record.
	 * @return id of the inserted record when isGetID is true, else -1.
	 */
	public int insertHeadItem(String fileID, String hduID, String itemIndex, String key, String value, String comment, boolean isGetID) {
		// Text fields are quoted with doubled single quotes; a null text becomes the literal null
		// inside the quotes.
		String strSQL = String.format(
				"insert into FITSheads(fileid, hduindex, itemindex, keyword, value, comment) " +
				"values(%s,%s,%s,'%s','%s','%s')",
				fileID, hduID, itemIndex, quoteText(key), quoteText(value), quoteText(comment));
		if (isGetID)
			return DBOperator.Insert(strSQL, "FITSheads","id");
		DBOperator.Execute(strSQL);
		return -1;
	}
	
	/**
	 * Doubles each single quote so the text stays inside a SQL string literal, e.g. O'Neil becomes
	 * O''Neil.
	 */
	private static String quoteText(String text) {
		return text == null ? null : text.replace("'", "''");
	}
}
