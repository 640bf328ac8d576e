/*
 * Holds one table's fields together with the enum each one uses, index for index, and renders them
 * in toString as the source of a DAO class: public fields, a no-argument constructor, a
 * constructor reading a ResultSet, a static select and, unless read-only, insert. Fields must come
 * in through add so both lists stay aligned.
 */
package oaks.make;

import java.util.ArrayList;

/**
 * テーブル定義(DAOクラスの出力)。
 */
class DefTable {
	/** 定義位置 */
	private Line line;
	/** パッケージ名(デフォルトパッケージはnull) */
	private String pkg;
	/** テーブル名 */
	private String name;
	/** DAOクラス名 */
	private String my;
	/** 読み取り専用かどうか */
	private boolean ro;
	/** 列順のフィールド */
	private ArrayList<DefField> field = new ArrayList<DefField>();
	/** フィールドごとのenum(なければnull) */
	private ArrayList<DefEnum> en = new ArrayList<DefEnum>();

	/**
	 * コンストラクタ。
	 * @param l 定義の行情報。
	 * @param p パッケージ名。
	 * @param n テーブル名。
	 * @param my DAOクラス名。
	 * @param ro 読み取り専用かどうか。
	 */
	DefTable(Line l, String p, String n, String my, boolean ro){
		line = l;
		pkg = p;
		name = n;
		this.my = my;
		this.ro = ro;
	}

	String getName(){
		return name;
	}
	Line getLine(){
		return line;
	}

	/**
	 * フィールド(列)の追加。
	 * @param f フィールド情報。
	 */
	void add(DefField f){
		// field and en grow together, so index i in both refers to the same column; scan may give
		// null for a plain column.
		field.add(f);
		en.add(DefEnum.scan(f));
	}

	/**
	 * 出力。
	 */
	@Override
	public String toString(){
		StringBuilder buf = new StringBuilder();
		if(pkg != null) buf = buf.append(DAO.toString("package ", pkg, ";", DAO.LF));
		buf = buf.append(DAO.toString("/** ", name, " */", DAO.LF, "public class ", my, "{", DAO.LF));
		StringBuilder fld = new StringBuilder();
		StringBuilder get = new StringBuilder();
		StringBuilder col = new StringBuilder();
		StringBuilder set = new StringBuilder();
		int cnt = field.size();
		// One pass fills four buffers in column order: field declarations, ResultSet reads, the
		// column list and insert bindings.
		for(int i = 0; i < cnt; i++){
			DefField f = field.get(i);
			DefEnum e = en.get(i);
			String n = f.getFieldName();
			String v = DAO.toString("rs.getObject(\"", n, "\")");
			// enumは同じものを一度だけ出力。
			if(e != null && en.indexOf(e) == i) buf = buf.append(e.toString());
			fld = fld.append(f.toString()).append(DAO.toString("public ", e == null ? f.getIO() : e.getName(), " ", n, ";", DAO.LF));
			// Enum columns convert the raw value through value(); others are cast to the DB class
			// from getIO.
			get = get.append(DAO.toString("this.", n, "=", e == null ? DAO.toString("(", f.getIO(), ")", v) : DAO.toString(e.getName(), ".value(", v, ")"), ";", DAO.LF));
			// col becomes e.g. "ID,NAME,COLOR", which insert pairs with cnt placeholders, "?,?,?"
			// for three columns.
			col = col.append(i == 0 ? "" : ",").append(n);
			// Parameters are 1-based, so column i binds at i + 1; an enum field binds null or its
			// get() value.
			set = set.append(DAO.toString("ps.setObject(", String.valueOf(i + 1), ",this.", n, e == null ? "" : DAO.toString("==null?null:this.", n, ".get()"), ");", DAO.LF));
		}
		// select appends the caller's where text after the table name and binds param to
		// placeholders 1, 2, ... in order.
		buf = buf.append(fld).append(
				DAO.toString(
						"public ", my, "(){}", DAO.LF,
						"public ", my, "(java.sql.ResultSet rs) throws java.sql.SQLException{", DAO.LF,
						get.toString(),
						"}", DAO.LF,
						"public static java.util.List<", my, "> select(java.sql.Connection c, String where, Object... param) throws java.sql.SQLException{", DAO.LF,
						"java.util.List<", my, "> list=new java.util.ArrayList<", my, ">();", DAO.LF,
						"try(java.sql.PreparedStatement ps=c.prepareStatement(\"select * from ", name, " \"+where)){", DAO.LF,
						"for(int i=0;i<param.length;i++)ps.setObject(i+1,param[i]);", DAO.LF,
						"java.sql.ResultSet rs=ps.executeQuery();", DAO.LF,
						"while(rs.next())list.add(new ", my, "(rs));", DAO.LF,
						"}", DAO.LF,
						"return list;", DAO.LF,
						"}", DAO.LF
						)
				);
		// 読み取り専用にはinsertを出力しない。
		if(!ro) buf = buf.append(
				DAO.toString(
						"public int insert(java.sql.Connection c) throws java.sql.SQLException{", DAO.LF,
						"try(java.sql.PreparedStatement ps=c.prepareStatement(\"insert into ", name, "(", col.toString(), ") values(", "?,".repeat(cnt - 1), "?)\")){", DAO.LF,
						set.toString(),
						"return ps.executeUpdate();", DAO.LF,
						"}", DAO.LF,
						"}", DAO.LF
						)
				);
		return buf.append("}").append(DAO.LF).toString();
	}
}
