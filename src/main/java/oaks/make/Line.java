package oaks.make;

import java.util.ArrayList;

/**
 * 行情報保持クラス。
 * 空白と ; { } で区切った語を格納。
 */
class Line {
	/** ファイル名 */
	private String file;
	/** 行位置 */
	private int line;
	/** 語データ */
	private String[] data;
	
	/** 出力位置 */
	private int out_cnt = 0;

	/**
	 * 語刻み関連。
	 * @param s 区切る文字列。
	 * @param str 区切った語の格納先。
	 */
	private static void cut(String s, ArrayList<String> str){
		char ch[] = s.toCharArray();
		
		StringBuilder buf = null;

		for(char c: ch){
			// ";", "{" and "}" always become words of their own, so "x;" gives "x" and ";".
			if(c == ';' || c == '{' || c == '}'){
				if(buf != null){
					str.add(buf.toString());
				}
				buf = null;
				str.add(new String(new char[]{c}));
				
			}else{
				if(buf == null){
					buf = new StringBuilder();	
				}
				buf = buf.append(c);
			}
		}

		if(buf != null){
			str.add(buf.toString());
		}
	}
	
	/**
	 * 行情報コンストラクタ。
	 * @param f ファイル名。
	 * @param l 行位置。
	 * @param in 行データ。
	 */
	Line(String f, int l, String in){
		file = f;
		line = l;
		// Runs of whitespace give empty pieces, and cut adds nothing for those.
		String s[] = in.split("\\p{Space}");
		
		ArrayList<String> str = new ArrayList<String>();
		for(String n : s){
			cut(n,str);
		}
		
		data = str.toArray(new String[0]);
		
	}
	
	/**
	 * Formats a message as "file(line): msg" for error output.
	 */
	String toString(String msg){
		return String.format(
				"%s(%d): %s",
				file,
				line,
				msg);
	}
	
	/**
	 * 語情報を一つ返す。
	 * @return 返した分の語。
	 */
	String getWord(){
		// The cursor only moves forward, so each word is returned once.
		if(data.length<=out_cnt) return null;
		out_cnt++;
		return data[out_cnt-1];
	}
	
	String[] prefetch(){
		// Returns the whole word array without moving the cursor.
		return data;
	}
}
