/*
 * Reads a definition file line by line, strips block and line comments, and splits each remaining
 * non-blank line into words. The words are appended to a list shared by every instance. A line of
 * exactly the three words "include", a name and ";" instead reads the named file, resolved beside
 * the current one, recursively at that point. A static stack of the files currently being read
 * stops the program when a file includes itself through any chain. getWord then walks the shared
 * list, skipping exhausted lines, and getLine returns the line of the last word handed out.
 */
package oaks.make;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * メイン入力ファイルコントローラ。
 * 関連ファイルも含めた入力の行情報。
 *処理もここ。
 */
class AllLine {
	/**
	 * Absolute, normalized path of this file, used as the base for resolving its includes.
	 */
	private File mine;
	private String filename;
	
	/**
	 * 入れ子ファイルチェック用。
	 */
	private static ArrayList<File> nest = new ArrayList<File>();
	/**
	 * 関連ファイル含めた入力の行情報。
	 */
	private static ArrayList<Line> line = new ArrayList<Line>();

	/** 行位置 */
	private int cnt = 1;
	/** 出力位置 */
	private int out_cnt = 0;
	
	/**
	 * Exits with status 1 when f is already on the stack, for example when a includes b and b
	 * includes a; otherwise f is pushed.
	 */
	private static void push(File f){
		for(File test: nest){
			if(f.equals(test)){
				System.out.print(f.getAbsolutePath());
				System.out.println(" \u4e8c\u91cd\u8aad\u307f\u8fbc\u307f\u3055\u308c\u3066\u3044\u307e\u3059\u3002");
				System.exit(1);
			}
		}
		nest.add(f);
	}
	/**
	 * Called once at the end of each constructor, so the stack always mirrors the chain of nested
	 * reads in progress.
	 */
	private static void pop(){
		nest.remove(nest.size()-1);
	}
	/**
	 * コンストラクタ。
	 * @param fn ファイル名。
	 */
	AllLine(String fn){
		this(null,fn);
	}
	private AllLine(File parent,String fn){
		// resolveSibling makes an include name relative to the including file's directory: parent
		// /d/a.def with "b.def" gives /d/b.def. normalize makes "./b.def" and "b.def" compare
		// equal in push.
		mine = (parent != null ? parent.toPath().resolveSibling(fn) : new File(fn).toPath()).toAbsolutePath().normalize().toFile();
		fn = mine.getAbsolutePath();
		
		// Pushed before reading so that includes nested inside this file find it on the stack.
		push(mine);
		
		System.out.print("read:  ");
		System.out.println(fn);
		// ファイル名格納
		filename = fn;
		// ファイル読み込み準備
		BufferedReader br = null;
		// Includes are read from add inside this loop, so their lines land in the shared list at
		// the point of the include line; any read failure exits with status 1.
		try{
			br = new BufferedReader(new FileReader(fn));
			// １行づつ読み込み
			String s = null;
			while(( (s = br.readLine()) != null)){
				add(s);
				
			}
		} catch (Exception e) {
			System.out.println("\u30d5\u30a1\u30a4\u30eb\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
			System.exit(1);
		} finally {
			// リソース開放
			if (br != null) {
				try {br.close();} 
				catch (Exception e) {}
			}
		}
		pop();
	}
	
	/**
	 * 定義テキストの語を取得。
	 * @return 語。なければnull。
	 */
	String getWord(){
		// The line list is static while out_cnt belongs to this instance; null means every line is
		// used up.
		if(line.size()<=out_cnt) return null;

		last_line = line.get(out_cnt);
		
		String str = last_line.getWord();

		if(str == null){
			out_cnt++;
			return getWord();
		}
		return str;
	}
	Line getLine(){
		return last_line;
	}
	private Line last_line;
	
	/**
	 * Stays true while inside a block comment opened on an earlier line, carrying that state from
	 * one add call to the next.
	 */
	private boolean cm_f = false;
	/**
	 * コメント除去。
	 * @param s 対象文字列。
	 * @param start コメント開始位置。
	 * @return コメント除去後の文字列。
	 */
	private String cm_out(String s, int start){
		int end = s.indexOf("*/");
		if(end < start){
			cm_f = true;
			return s.substring(0,start);
		}
		
		StringBuilder buf = new StringBuilder();
		buf = buf.append(s.substring(0,start));
		buf = buf.append(" ");

		end += 2;
		if(s.length()>end ){
			buf = buf.append(s.substring(end));
		}
		return fix(buf.toString());
	}
	/**
	 * コメント、不要文字の除去。
	 * @param s 対象文字列。
	 * @return 除去後の文字列。
	 */
	private String fix(String s){
		if(cm_f){
			int end = s.indexOf("*/");
			// A whole line inside an unclosed block comment becomes empty.
			if(end == -1) return "";
			cm_f = false;
			end += 2;
			if(s.length()<= end) return "";
			return fix(s.substring(end));
		}
		int start[] = {s.indexOf("/*"), s.indexOf("//")};
		if(start[0] == -1 && start[1] == -1) return s;
		if(start[0] == -1) return s.substring(0, start[1]); 
		if(start[1] == -1) return cm_out(s, start[0]);
		
		if(start[0] > start[1]) return s.substring(0, start[1]); 
		return cm_out(s, start[0]);
	}
	
	/**
	 * 行情報の追加。
	 * @param s 追加する行。
	 */
	private void add(String s){
		// Blank lines are skipped, but cnt still advances so reported line numbers match the file.
		s = fix(s);
		s = s.trim();
		
		if(s.length()>0){
			boolean flag = true;
			Line l = new Line(filename,cnt, s);
			String[] p = l.prefetch();
			// "include b.def;" splits into "include", "b.def" and ";"; such a line is not stored
			// itself.
			if(p.length == 3){
				if(p[0].equals("include") && p[2].equals(";")){
					flag = false;
					new AllLine(mine,p[1]);
				}
			}
			if(flag) line.add(l);
		}
		cnt++;

	}
}
