/*
 * Tells whether a name is a Java keyword or literal and, on request, also a java.lang class name.
 */
package oaks.make;

import java.util.Arrays;
import java.util.List;

/**
 * Java予約語判定。
 */
class JavaDefine {
	/** キーワードとリテラル */
	private static final List<String> WORD = Arrays.asList(
			"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
			"continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
			"for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
			"new", "package", "private", "protected", "public", "return", "short", "static", "strictfp", "super",
			"switch", "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while",
			"_", "true", "false", "null");

	/**
	 * Javaで使用済みの名前かどうか。
	 * @param name 名前。
	 * @param cls java.langのクラス名も含めるかどうか。
	 * @return 使用済みならtrue。
	 */
	static boolean isDefine(String name, boolean cls){
		// Keywords are checked first, so they count as used even when cls is false.
		if(WORD.contains(name)) return true;
		if(!cls) return false;
		try {
			// A class found under java.lang, such as String, counts as used; any exception from
			// the lookup means the name is free.
			Class.forName("java.lang." + name);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
