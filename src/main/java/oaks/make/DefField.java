package oaks.make;

/**
 * フィールド定義。
 */
class DefField {
	/** 定義位置(定義のない列はnull) */
	private Line line;
	/** 列名 */
	private String name;
	/** フィールドクラス */
	private String cls;
	/** DB上の値のクラス名 */
	private String io;
	/** 精度 */
	private int precision;
	/** スケール */
	private int scale;

	/**
	 * 定義されたフィールドのコンストラクタ。
	 * @param l 定義位置。
	 * @param n 列名。
	 * @param c フィールドクラス。
	 */
	DefField(Line l, String n, String c){
		line = l;
		name = n;
		cls = c;
	}
	/**
	 * 定義のない列のコンストラクタ。
	 * @param n 列名(フィールドクラスも同名)。
	 */
	DefField(String n){
		this(null, n, n);
	}

	String getFieldName(){
		return name;
	}
	String getClassName(){
		return cls;
	}
	Line getLine(){
		return line;
	}
	String getIO(){
		return io;
	}

	/**
	 * DB上の型情報の設定。
	 * @param c 値のクラス名。
	 * @param p 精度。
	 * @param s スケール。
	 */
	void setIO(String c, int p, int s){
		io = c;
		precision = p;
		scale = s;
	}

	/**
	 * 出力(フィールドのJavadoc)。
	 */
	@Override
	public String toString(){
		return DAO.toString("/** ", name, " ", io, "(", String.valueOf(precision), ",", String.valueOf(scale), ") */", DAO.LF);
	}
}
