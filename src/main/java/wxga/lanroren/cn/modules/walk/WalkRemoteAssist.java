/*
 * Declares WalkRemoteAssist, a class in the walk package that has no members.
 */
package wxga.lanroren.cn.modules.walk;

public class WalkRemoteAssist {
}
