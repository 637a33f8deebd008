/*
 * Holds one shared static title string that other code reads.
 */
package unnamed;

public final class PromptText {

	public static String title = "任务提示";
	
}
