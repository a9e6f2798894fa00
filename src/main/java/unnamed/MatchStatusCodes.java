/*
 * Deprecated interface holding one constant array of nine request code values.
 */
package unnamed;

@Deprecated
public abstract interface MatchStatusCodes
{
  public static final int[] REQUEST_CODES = { 1, 2, 3, 4, 101, 5, 102, 6, 103 };
}
