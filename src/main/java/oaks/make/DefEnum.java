/*
 * Holds one enum definition tied to a field class name: symbols paired with database values, each
 * checked for duplicates when added. scan finds the enum for a field by its upper-cased class
 * name. The first field fixes the enum's value type, and later fields must share it; for numeric
 * types every value must parse as an integer. toString emits Java enum source and removes the enum
 * from a static list of unwritten enums, so lastSeek can warn about enums never written.
 */
package oaks.make;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Enum作成コントローラ
 */
class DefEnum {
	/**
	 * 文字列型ほぞん用。
	 */
	static final String STRING = "java.lang.String";
	/**
	 * Names構造体的扱いクラス。
	 */
	private class Names {
		/** 定義位置 */
		Line line;
		/** シンボル */
		String name;
		/** シンボルに対応させるDB上の値。 */
		String val;
		
		/**
		 * コンストラクタ。
		 * @param l 情報を提示する元データの定義位置。
		 * @param n シンボル名。
		 * @param v DB上の値。
		 */
		Names(Line l, String n, String v){
			line = l;
			name = n;
			val = v;
		}
		/**
		 * Returns true for String, false for a type NumberTest rejects (the caller then exits),
		 * and exits when a numeric type meets a non-integer value: "12" passes, "1.5" exits. The
		 * BigInteger only validates.
		 */
		boolean check(String io){
			if(STRING.equals(io)) return true;
			if(NumberTest.isNumber(io) == false) return false;

			try {
				new BigInteger(val);
			} catch(NumberFormatException e){
				System.out.println(
						line.toString(val + " \u306f\u6574\u6570\u8868\u73fe\u3067\u306f\u3042\u308a\u307e\u305b\u3093\u3002")
						);
				System.exit(1);
			}			
			return true;
		}
	}

	/**
	 * 定義リスト。
	 */
	private static HashMap<String, DefEnum> def = new HashMap<String, DefEnum>();
	/**
	 * 未出力チェック用リスト(出力した場合はリストから外す)。
	 */
	private static ArrayList<DefEnum> used = new ArrayList<DefEnum>();
	
	/** 自分に割り当てられる元データの定義位置。 */
	private Line line;
	/** 出力するクラス名。 */ 
	private String class_name;
	/** DB上の値のタイプをバッファするための情報。 */ 
	private String io_name = null;

	/** シンボルの重複チェック用 */
	private HashMap<String,String> mem_chk = new HashMap<String,String>();
	/** DB値の重複チェック用 */
	private HashMap<String,String> val_chk = new HashMap<String,String>();
	
	/** 内部メンバーリスト(自身のメンバー情報) */
	private ArrayList<Names> member = new ArrayList<Names>();
	
	/**
	 * コンストラクタ。
	 * @param l 自分に割り当てられる元データの定義位置。
	 * @param fldcls フィールドタイプ
	 * @param mycls 出力するクラス名。
	 */
	DefEnum(Line l, String fldcls, String mycls){
		line = l;
		// The class name defaults to the upper-cased field class, so "Kind" gives KIND.
		if(mycls == null){
			mycls = fldcls.toUpperCase(Locale.ENGLISH);
		}
		class_name = mycls;
		
		// A name that JavaDefine.isDefine accepts here stops the program.
		if(JavaDefine.isDefine(mycls,true)){
			System.out.println(
					l.toString(mycls + " \u306f\u30af\u30e9\u30b9\u540d\u306b\u4f7f\u7528\u3067\u304d\u307e\u305b\u3093\u3002")
					);
			System.exit(1);
		}
		
		// Keyed by upper-cased field class, so a second enum for "kind" after "Kind" exits.
		if(def.put(fldcls.toUpperCase(Locale.ENGLISH), this) != null){
			System.out.println(
					l.toString(fldcls + "\u306b\u306f\u5225\u306eenum\u304c\u5272\u308a\u5f53\u3066\u3089\u308c\u3066\u3044\u307e\u3059\u3002")
					);
			System.exit(1);
		}
		
		used.add(this);
	}
	
	/**
	 * 最終チェック。
	 */
	static void lastSeek(){
		// Warns, without exiting, for each enum whose toString never ran; meaningful only after
		// all output is done.
		for(DefEnum e: used){
			System.out.println(e.line.toString(
					"[\u8b66\u544a]enum " +  e.class_name + " \u306f\u51fa\u529b\u3055\u308c\u307e\u305b\u3093\u3067\u3057\u305f\u3002"
							+ "\u30d5\u30a3\u30fc\u30eb\u30c9\u30af\u30e9\u30b9\u306e\u5b9a\u7fa9\u304c\u3042\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002"
					));
		}
	}
	
	/**
	 * enum要素数の取得。
	 * @return enum要素数。
	 */
	int getCount(){
		return member.size();
	}

	/**
	 * 出力するクラス名を返す。
	 * @return クラス名。
	 */
	String getName(){
		return class_name;
	}

	/**
	 * Null until scan assigns it from the first matching field.
	 */
	String getIO(){
		return io_name;
	}
	
	/**
	 * メンバー情報の追加。
	 * @param l 情報提示のための元データ定義位置。
	 * @param s シンボル名。
	 * @param n DB値。 
	 */
	void add(Line l, String s, String n){
		// 重複シンボルチェック
		if(mem_chk.put(s, s) != null){
			// A repeated symbol within this enum exits with status 1.
			System.out.println(l.toString(s + "\u304c\u4e8c\u91cd\u767b\u9332\u3055\u308c\u3066\u3044\u307e\u3059\u3002"));
			System.exit(1);
		}
		// 重複値チェック
		if(val_chk.put(n, n) != null){
			// Values compare as written text, so "1" and "01" are both accepted.
			System.out.println(l.toString(n + "\u304c\u4e8c\u91cd\u767b\u9332\u3055\u308c\u3066\u3044\u307e\u3059\u3002"));
			System.exit(1);
		}
		// Insertion order is kept, so constants are emitted in definition order.
		member.add(new Names(l,s,n));
	}
	
	/**
	 * 型チェック。フィールドに関係づけれていれば、型が同じかどうかのチェックを行う。
	 * 条件)数値、文字列でenumとする。
	 * @param fld フィールド情報。
	 * @return 当てはまるenum。存在しなければnull。
	 */
	static DefEnum scan(DefField fld){
		String fcls = fld.getClassName().toUpperCase(Locale.ENGLISH);
		DefEnum de = def.get(fcls);
		if(de == null) return null;
		
		String io = fld.getIO();
		// The first field using this enum fixes io_name and validates every member added so far.
		if(de.io_name == null){
			de.io_name = io;
			for(Names n: de.member){
				if(n.check(io) == false) {
					System.out.println(fld.getLine().toString(
							fld.getFieldName() + " \u30d5\u30a3\u30fc\u30eb\u30c9\u306fenum\u306b\u4f7f\u7528\u3067\u304d\u306a\u3044\u578b(\u6587\u5b57\u5217\u3001\u6570\u5024\u4ee5\u5916\u306e\u578b)\u3067\u3059\u3002"
						));
					System.exit(1);
				}
			}
			
		} else if(!de.io_name.equals(io)){
			// A later field whose database type differs from the fixed one exits.
			System.out.println(fld.getLine().toString(
					fcls + "\u30af\u30e9\u30b9\u306fenum\u3092\u6301\u3061\u307e\u3059\u304c\u3001DB\u30d5\u30a3\u30fc\u30eb\u30c9\u306e\u578b\u304c\u7d71\u4e00\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002"
				));
			System.exit(1);
		}
		return de;
	}
	
	/**
	 * 出力。
	 */
	@Override
	public String toString(){
		// Calling toString has the side effect of marking this enum as written for lastSeek.
		used.remove(this);
		StringBuilder buf = new StringBuilder(
				DAO.toString(
						"public enum ",class_name ,"{", DAO.LF
						)
				);
		int cnt = member.size();
		for(int i = 0 ;i < cnt;i++){
			Names n = member.get(i);
			buf = buf.append("/** ").append(n.val).append(" */").append(DAO.LF);
			buf = buf.append(n.name).append("(");
			// String values are quoted directly, as A("x"); other types are wrapped, so
			// java.lang.Integer with value 3 gives A(new java.lang.Integer("3")).
			if(STRING.equals(io_name)){
				buf = buf.append("\"");
				
			} else {
				buf = buf.append(DAO.toString("new ",io_name,"(\""));
			}
			buf = buf.append(n.val);
			if(STRING.equals(io_name)){
				buf = buf.append("\"");
				
			} else {
				buf = buf.append("\")");
			}
			buf = buf.append(")");
			
			// The last constant ends with ";" and the others with ",".
			if(i == cnt -1){
				buf = buf.append(";");
			} else{
				buf = buf.append(",");
			}
			buf = buf.append(DAO.LF);
		}
		// Generated members: the data field, a private constructor, get() returning the value, and
		// static get(v), which delegates to value. value scans values() with equals and returns
		// null when nothing matches.
		buf = buf.append(
				DAO.toString(
						"private ", io_name ," data;", DAO.LF,
						"private ", class_name ,"(", io_name, " v){data=v;}", DAO.LF,
						"/**", DAO.LF,
						" * DB\u5024\u306e\u53d6\u5f97\u3002", DAO.LF,
						" * @return DB\u4e0a\u3067\u306e\u5024\u3002", DAO.LF,
						" */", DAO.LF,
						"public ", io_name ," get(){return data;}", DAO.LF,
						"/**", DAO.LF,
						" * DB\u5024\u5bfe\u5fdcenum\u306e\u53d6\u5f97\u3002", DAO.LF,
						" * @param v DB\u4e0a\u3067\u306e\u5024\u3002", DAO.LF,
						" * @return \u5bfe\u5fdc\u3059\u308benum\u3002\u5bfe\u5fdc\u3059\u308b\u3082\u306e\u304c\u306a\u3051\u308c\u3070null\u3002", DAO.LF,
						" */", DAO.LF,
						"public static ", class_name ," get(", io_name, " v){return value(v);}", DAO.LF,
						"static ", class_name ," value(Object v){", DAO.LF,
						"for(", class_name ," m: values()){", DAO.LF,
						"if (m.data.equals(v))return m;", DAO.LF,
						"}", DAO.LF,
						"return null;", DAO.LF,
						"}", DAO.LF,
						"}",DAO.LF
						)
				);
		
		
		return buf.toString();
	}
}
