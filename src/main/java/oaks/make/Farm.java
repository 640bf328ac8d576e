/*
 * Caches one output target per package name, keyed null for the default package, with its
 * directory under OUT.
 */
package oaks.make;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * パッケージ単位の出力先。
 */
class Farm {
	/** パッケージ名ごとの出力先(デフォルトパッケージはnull)。 */
	private static HashMap<String, Farm> farm = new HashMap<String, Farm>();

	/** 出力ディレクトリ */
	private File dir;
	/** パッケージのテーブル */
	private ArrayList<DefTable> table = new ArrayList<DefTable>();

	/**
	 * パッケージの出力先を取得。
	 * @param p パッケージ名。
	 * @return 出力先。
	 */
	static Farm getFarm(String p){
		Farm f = farm.get(p);
		if(f == null){
			f = new Farm();
			// Package t.dao maps to OUT/t/dao; OUT is read here, so arguments must be parsed
			// before the first call.
			f.dir = p == null ? new File(DAO.Cmd.OUT.get()) : new File(DAO.Cmd.OUT.get(), p.replace('.', File.separatorChar));
			farm.put(p, f);
		}
		return f;
	}

	void add(DefTable t){
		table.add(t);
	}

	/**
	 * 出力ディレクトリの取得。なければ作成。
	 */
	File getDir(){
		dir.mkdirs();
		return dir;
	}
}
