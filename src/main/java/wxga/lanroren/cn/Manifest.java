/*
 * Holds the app's custom push-receive permission name as a string constant.
 */
package wxga.lanroren.cn;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "wxga.lanroren.cn.permission.MIPUSH_RECEIVE";
  }
}
