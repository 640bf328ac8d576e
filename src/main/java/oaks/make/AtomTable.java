/*
 * Collects field definitions for one table, registers a DefTable with the Farm chosen by the
 * parent name, and writes a generated Java source into that Farm's directory. output queries the
 * database for the table's columns and merges each column's class, precision and scale into the
 * matching defined field, or into a new field. It stops the program if a defined field has no
 * column. A static map rejects two tables aimed at the same output file. Static header text read
 * by headRead is prepended to every file written.
 */
package oaks.make;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Locale;

/**
 * テーブル定義コントローラ。
 */
class AtomTable {
	/**
	 * 同一出力先ファイル重複チェック用。
	 */
	private static HashMap<String, File> entry = new HashMap<String, File>();

	/**
	 * 各出力ファイルの先頭に出力する文字列。
	 */
	private static String head = "";

	static String getHead() {return head;}
	
	/**
	 * 先頭出力用ファイルの読み込み。
	 * @param filename ファイル名。
	 */
	static void headRead(String filename) {
		// Without a file the header stays empty; each line read gets DAO.LF appended, and a read
		// failure exits with status 1.
		if(filename == null) return;
		
		System.out.print("read:  ");
		System.out.println(filename);
		StringBuilder buf = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(filename));
			String s = null;
			while ((s = br.readLine()) != null)
				buf = buf.append(s).append(DAO.LF);
			head = buf.toString();
		} catch (Exception e) {
			System.out.println("\u30d5\u30a1\u30a4\u30eb\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
			System.exit(1);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception ex) {}
			}
		}
	}
	
	private DefTable table;
	
	private HashMap<String, DefField> fld = new HashMap<String, DefField>();
	private File out;
	
	/**
	 * コンストラクタ。
	 * @param l 定義の行情報。
	 * @param p DAOクラス名の親要素。
	 * @param n テーブル名。
	 * @param my DAOクラス名。
	 * @param ro 読み取り専用かどうか。
	 */
	AtomTable(Line l, String p, String n, String my,boolean ro) {
		// The class name defaults to the upper-cased table name, so table "users" writes
		// USERS.java.
		if(my == null) {
			my = n.toUpperCase(Locale.ENGLISH);
		}
		table = new DefTable(l,p,n,my,ro);
		Farm.getFarm(p).add(table);
		out = new File(Farm.getFarm(p).getDir(),my +".java");
		// put returns the earlier entry for the same path, so a second table with that output file
		// exits with status 1.
		if(entry.put(out.toString(), out) != null){
			System.out.print(out.toString());
			System.out.println(" \u4e8c\u91cd\u5b9a\u7fa9\u3055\u308c\u3066\u3044\u307e\u3059\u3002");
			System.exit(1);
		}
	}
	/**
	 * フィールド情報の追加。
	 * @param f フィールド情報。
	 */
	void add(DefField f) {
		// Keys are upper-cased with Locale.ENGLISH so that database column names, upper-cased the
		// same way in output, match regardless of case or default locale.
		fld.put(f.getFieldName().toUpperCase(Locale.ENGLISH), f);
	}
	/**
	 * ファイル出力。
	 */
	void output(){
		ResultSet rs = null;
		System.out.print(table.getName());
		System.out.println(" access");
		try {
			StringBuilder buf = new StringBuilder("select * from ");
			buf = buf.append(table.getName());
			// The condition is never true, so no rows come back; only the column metadata is used.
			buf = buf.append(" where 1=2");
			rs = DAO.db.executeQuery(buf.toString());

			ResultSetMetaData meta = rs.getMetaData();
			
			int cnt = meta.getColumnCount();
			for(int i = 0; i< cnt;i++){
				String name = meta.getColumnName(i+1);
				// Removing matched fields leaves fld holding only defined fields with no column;
				// columns with no defined field get a plain DefField. Fields are added in database
				// column order.
				DefField f = fld.remove(name.toUpperCase(Locale.ENGLISH));
				if (f == null){
					f = new DefField(name);
				}
				f.setIO(
						meta.getColumnClassName(i+1),
						meta.getPrecision(i+1),
						meta.getScale(i+1)
						);
				table.add(f);
			}
			rs.close();
			rs = null;
			boolean flag = false;
			// Every leftover field is reported before exiting, so all missing names show at once.
			for(String n : fld.keySet()){
				flag = true;
				DefField f = fld.get(n);
				System.out.println(f.getLine().toString(f.getFieldName() + " \u304c\u30c7\u30fc\u30bf\u30d9\u30fc\u30b9\u4e0a\u306b\u5b58\u5728\u3057\u307e\u305b\u3093\u3002"));
			}
			if(flag) System.exit(1);
			
		} catch (Exception e) {
			System.out.println(e.toString());
			// Any failure during the query, such as an unknown table, is reported at the table's
			// definition line and exits.
			System.out.println(table.getLine().toString(table.getName() +" \u306e\u60c5\u5831\u304c\u53d6\u5f97\u3067\u304d\u307e\u305b\u3093\u3002"));
			System.exit(1);
		} finally {
			if (rs != null) {
				try {rs.close();} 
				catch (Exception e) {}
			}
		}
		PrintWriter pw = null;
		System.out.print("write: ");
		System.out.println(out.toString());
		try{
			// Written in the encoding from DAO.Cmd.SRC_ENC: the header first, then the table's
			// generated text.
			pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(out),DAO.Cmd.SRC_ENC.get())));
			pw.print(head);
			pw.print(table.toString());
		} catch (Exception e) {
			System.out.println("\u30d5\u30a1\u30a4\u30eb\u66f8\u304d\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
			System.exit(1);			
		} finally {
			if(pw != null){
				try {pw.close();} 
				catch (Exception e) {}
			}
		}
	}
}
