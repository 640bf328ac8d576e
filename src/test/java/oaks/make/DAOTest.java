/*
 * Each test starts from a temporary directory with an H2 database holding table ITEM and view
 * ITEM_VIEW, writes def.txt, and runs DAO in a separate JVM from that directory, checking exit
 * status and output. One test compiles the generated classes and runs their insert and select
 * against the same database; the others check include handling and error messages.
 */
package oaks.make;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DAOを利用者と同じく別JVMで実行するテスト。
 */
class DAOTest {
	@TempDir
	Path dir;
	String url;

	@BeforeEach
	void schema() throws Exception {
		url = "jdbc:h2:" + dir.resolve("db");
		Files.createDirectories(dir.resolve("sub"));
		// The connection closes before any child process opens the same file database.
		try(Connection db = DriverManager.getConnection(url)){
			db.createStatement().execute("create table ITEM(ID int primary key, NAME varchar(40), COLOR int);"
					+ "create view ITEM_VIEW as select ID, NAME from ITEM");
		}
	}

	/**
	 * 定義ファイル def.txt を書いてDAOを実行する。
	 * @return 出力。
	 */
	private String run(int rc, String def, String... args) throws Exception {
		Files.writeString(dir.resolve("def.txt"), def);
		List<String> cmd = new java.util.ArrayList<String>(List.of(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "oaks.make.DAO"));
		cmd.addAll(List.of(args));
		// Working in dir lets relative paths such as def.txt, out and head.txt resolve there;
		// stderr is merged, and all output is read before waitFor so a full pipe cannot stall the
		// child.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(rc, p.waitFor(), out);
		return out;
	}

	private String run(int rc, String def) throws Exception {
		// Without OUT the default "." puts generated files directly in dir.
		return run(rc, def, "DEF=def.txt", "URL=" + url);
	}

	@Test
	void generates() throws Exception {
		Files.writeString(dir.resolve("head.txt"), "// head");
		String out = run(0, "package t.dao;\nenum COLOR_T Color { RED 1; GREEN 2; }\nenum UNUSED { A 1; }\n"
				+ "table ITEM { COLOR COLOR_T; }\nview ITEM_VIEW V;\n", "DEF=def.txt", "URL=" + url, "OUT=out", "HEAD=head.txt");
		assertTrue(out.contains("def.txt(3): [\u8b66\u544a]enum UNUSED "), out);
		Path src = dir.resolve("out/t/dao");
		// The head file text comes before the package line, and package t.dao puts files under
		// out/t/dao.
		assertTrue(Files.readString(src.resolve("ITEM.java")).startsWith("// head\npackage t.dao;"));
		assertFalse(Files.readString(src.resolve("V.java")).contains("insert"));
		Path cls = dir.resolve("cls");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", cls.toString(),
				src.resolve("ITEM.java").toString(), src.resolve("V.java").toString()));

		ClassLoader loader = new URLClassLoader(new URL[]{cls.toUri().toURL()});
		Class<?> c = loader.loadClass("t.dao.ITEM");
		// Index 1 is GREEN, declared with value 2, which the insert must store in COLOR.
		Object green = loader.loadClass("t.dao.ITEM$Color").getEnumConstants()[1];
		Object o = c.getConstructor().newInstance();
		c.getField("ID").set(o, 7);
		c.getField("NAME").set(o, "a");
		c.getField("COLOR").set(o, green);
		try(Connection db = DriverManager.getConnection(url)){
			assertEquals(1, c.getMethod("insert", Connection.class).invoke(o, db));
			ResultSet rs = db.createStatement().executeQuery("select COLOR from ITEM");
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			// Reading back by ID 7 must restore both the plain field and the enum constant.
			List<?> l = (List<?>)c.getMethod("select", Connection.class, String.class, Object[].class)
					.invoke(null, db, "where ID=?", new Object[]{7});
			assertEquals("a", c.getField("NAME").get(l.get(0)));
			assertEquals(green, c.getField("COLOR").get(l.get(0)));
		}
	}

	@Test
	void includesAndComments() throws Exception {
		// sub/a.txt の include はそのフォルダから
		Files.writeString(dir.resolve("sub/a.txt"), "include inc.txt;\n");
		Files.writeString(dir.resolve("sub/inc.txt"), "view ITEM_VIEW; // the view\n");
		// Comments, including one spanning three lines, are skipped, and sub/a.txt includes
		// inc.txt from its own folder.
		String out = run(0, "table ITEM { /* one */ /* a comment\n that\n goes on */ }\ninclude sub/a.txt;\n");
		assertTrue(out.contains("ITEM access"), out);
		assertTrue(Files.exists(dir.resolve("ITEM_VIEW.java")), out);
	}

	@Test
	void errors() throws Exception {
		// 列のない定義、読めないテーブル、整数でないenum値、シンボルの重複、java.langのクラス名
		assertTrue(run(1, "table ITEM {\n NOPE; }").contains("def.txt(2): NOPE "));
		assertTrue(run(1, "table NOPE;").contains("def.txt(1): NOPE "));
		assertTrue(run(1, "enum COLOR { A 1.5; }\ntable ITEM;").contains("def.txt(1): 1.5 "));
		assertTrue(run(1, "enum COLOR { A 1;\nA 2; }").contains("def.txt(2): A\u304c"));
		assertTrue(run(1, "enum COLOR String { A 1; }").contains("def.txt(1): String \u306f"));
		// 循環include、構文の誤り、ブロック内でのファイルの終わり
		Files.writeString(dir.resolve("sub/a.txt"), "include ../def.txt;\n");
		// sub/a.txt includes def.txt back, forming a cycle.
		assertTrue(run(1, "include sub/a.txt;").contains("def.txt \u4e8c\u91cd"));
		assertTrue(run(1, "table ITEM { ID }").contains("def.txt(1): ID } \u306f"));
		// The file ends inside the braces, which words reports before exiting.
		assertTrue(run(1, "table ITEM {").contains("def.txt(1): \u5b9a\u7fa9"));
		// 引数の不足
		assertTrue(run(1, "", "URL=" + url).contains(" DEF=..."));
	}
}
