package oaks.make;

/**
 * 開発者情報
 */
class Version {

	private static final String VERSION = "1.2.1";
	private static final String SITE = "(http://project.example/)";
	/**
	 * Combines the version and site strings into one title.
	 */
	private static final String TITLE = "Oaks " + VERSION + SITE;

	static String getTitle(){
		return TITLE;
	}
	
	static String getCopyRight() {return "Copyright 2012 Example Developer";}
	
}
