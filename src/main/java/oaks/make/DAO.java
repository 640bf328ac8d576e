/*
 * Reads KEY=value arguments into the Cmd constants, parses the definition file into AtomTable
 * objects, then opens a JDBC Statement in db and calls output on each table, finishing with
 * DefEnum.lastSeek. Parsing comes before the connection, so a definition error stops the run
 * before the database is contacted, and db is set before the first output call. Each error found
 * in this class prints one message and exits with status 1.
 */
package oaks.make;

import java.nio.charset.Charset;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * DAOクラス作成メイン。
 * 引数は KEY=値 の形で与える。
 */
class DAO {
	/** 出力する改行。 */
	static final String LF = "\n";
	/** テーブル情報取得用。 */
	static Statement db;

	/**
	 * 起動引数。
	 */
	enum Cmd {
		/** 定義ファイル */
		DEF(true, null),
		/** JDBC URL */
		URL(true, null),
		/** DBユーザー */
		USER(false, null),
		/** DBパスワード */
		PASS(false, null),
		/** 出力先ディレクトリ */
		OUT(false, "."),
		/** 先頭出力用ファイル */
		HEAD(false, null),
		/** 出力ファイルの文字コード */
		SRC_ENC(false, Charset.defaultCharset().name());

		/** 必須かどうか。 */
		private boolean need;
		/** 値。 */
		private String val;

		/**
		 * val starts as the default and main overwrites it from the arguments, so the constants
		 * serve as process-wide settings read through get.
		 */
		Cmd(boolean n, String v){
			need = n;
			val = v;
		}
		String get(){
			return val;
		}
	}

	/**
	 * 文字列の連結。
	 * @param s 連結する文字列。
	 * @return 連結した文字列。
	 */
	static String toString(String... s){
		return String.join("", s);
	}

	/**
	 * 使い方を出力して終了。
	 */
	private static void usage(){
		// Lists every key, required ones bare and optional ones bracketed, e.g. " DEF=... URL=...
		// [USER=...]", then exits with status 1.
		StringBuilder buf = new StringBuilder("\u4f7f\u3044\u65b9: java oaks.make.DAO");
		for(Cmd c: Cmd.values()){
			buf = buf.append(c.need ? " " : " [").append(c).append(c.need ? "=..." : "=...]");
		}
		System.out.println(buf.toString());
		System.exit(1);
	}

	/**
	 * 定義の誤りを出力して終了。
	 * @param in 定義テキスト。
	 * @param s 誤った定義の語。
	 */
	private static void error(AllLine in, String... s){
		System.out.println(in.getLine().toString(String.join(" ", s) + " \u306f\u6b63\u3057\u3044\u5b9a\u7fa9\u3067\u306f\u3042\u308a\u307e\u305b\u3093\u3002"));
		System.exit(1);
	}

	/**
	 * 区切り(; { })までの語を取得。
	 * @param in 定義テキスト。
	 * @return 区切りを最後に含む語。
	 */
	private static String[] words(AllLine in){
		// Collects words up to and including the first ; { or }, so for "ITEM V;" it returns
		// [ITEM, V, ;]; running out of words first ends the run.
		ArrayList<String> s = new ArrayList<String>();
		String w;
		do {
			w = in.getWord();
			if(w == null){
				System.out.println(in.getLine().toString("\u5b9a\u7fa9\u306e\u9014\u4e2d\u3067\u30d5\u30a1\u30a4\u30eb\u304c\u7d42\u308f\u3063\u3066\u3044\u307e\u3059\u3002"));
				System.exit(1);
			}
			s.add(w);
		} while(!w.equals(";") && !w.equals("{") && !w.equals("}"));
		return s.toArray(new String[0]);
	}

	/**
	 * ブロック内の定義を一つ取得。
	 * @param in 定義テキスト。
	 * @param min ; を含めた最少語数。
	 * @return 定義の語。ブロックの終わりならnull。
	 */
	private static String[] member(AllLine in, int min){
		String[] s = words(in);
		// min counts the closing ;, so a field "COLOR;" has two words and an enum member "RED 1;"
		// three; for "ID }" the last word is not ; and error prints "ID }".
		if(s.length == 1 && s[0].equals("}")) return null;
		if(s.length < min || s.length > 3 || !s[s.length - 1].equals(";")) error(in, s);
		return s;
	}

	/**
	 * 定義テキストの解析。
	 * @param in 定義テキスト。
	 * @return テーブル定義のリスト(定義順)。
	 */
	private static ArrayList<AtomTable> parse(AllLine in){
		ArrayList<AtomTable> list = new ArrayList<AtomTable>();
		String p = null;
		String w;
		while((w = in.getWord()) != null){
			// The keyword's line is taken before words reads further, so messages point at where
			// the definition starts.
			Line l = in.getLine();
			String[] s = words(in);
			int n = s.length - 1;
			String t = s[n];
			if(w.equals("package") && n == 1 && t.equals(";")){
				p = s[0];
			} else if((w.equals("table") || w.equals("view")) && n > 0 && n < 3 && !t.equals("}")){
				AtomTable a = new AtomTable(l, p, s[0], n == 2 ? s[1] : null, w.equals("view"));
				list.add(a);
				// フィールドクラスの省略時は列名。
				if(t.equals("{")) for(String[] f; (f = member(in, 2)) != null;){
					// f.length - 2 is the word just before ;, so "COLOR;" uses COLOR as both
					// column and class name.
					a.add(new DefField(in.getLine(), f[0], f[f.length - 2]));
				}
			} else if(w.equals("enum") && n > 0 && n < 3 && t.equals("{")){
				// Only tables and views go into the returned list; the enum is not collected here.
				DefEnum e = new DefEnum(l, s[0], n == 2 ? s[1] : null);
				for(String[] m; (m = member(in, 3)) != null;){
					e.add(in.getLine(), m[0], m[1]);
				}
			} else {
				error(in, w, String.join(" ", s));
			}
		}
		return list;
	}

	/**
	 * 起動。
	 * @param args KEY=値 の引数。
	 */
	public static void main(String[] args){
		System.out.println(Version.getTitle());
		System.out.println(Version.getCopyRight());
		for(String a: args){
			int i = a.indexOf('=');
			Cmd c = null;
			for(Cmd k: Cmd.values()){
				// i > 0 needs a non-empty key before =; an unknown key or a missing = calls usage,
				// which exits before substring runs, and a repeated key keeps its last value.
				if(i > 0 && k.name().equals(a.substring(0, i))) c = k;
			}
			if(c == null) usage();
			c.val = a.substring(i + 1);
		}
		for(Cmd c: Cmd.values()){
			if(c.need && c.val == null) usage();
		}
		AtomTable.headRead(Cmd.HEAD.get());
		ArrayList<AtomTable> list = parse(new AllLine(Cmd.DEF.get()));
		try {
			db = DriverManager.getConnection(Cmd.URL.get(), Cmd.USER.get(), Cmd.PASS.get()).createStatement();
		} catch (Exception e) {
			System.out.println(e.toString());
			System.exit(1);
		}
		for(AtomTable t: list){
			t.output();
		}
		DefEnum.lastSeek();
	}
}
