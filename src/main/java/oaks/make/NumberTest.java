package oaks.make;

/**
 * 数値型判定。
 */
class NumberTest {
	/**
	 * @param io クラス名。
	 * @return java.lang.Numberのサブクラスならtrue。
	 */
	static boolean isNumber(String io){
		try {
			return Number.class.isAssignableFrom(Class.forName(io));
		} catch (Exception e) {
			return false;
		}
	}
}
