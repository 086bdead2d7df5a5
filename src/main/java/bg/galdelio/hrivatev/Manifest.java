/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package bg.galdelio.hrivatev;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="bg.galdelio.hrivatev.permission.C2D_MESSAGE";
  }
}
