/*
 * Declares an empty public class with no fields or methods.
 */
package wxga.lanroren.cn.modules.walk;

public class WalkDataUpload {
}
