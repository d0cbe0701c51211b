/*
 * Holds an error message plus a level passed to BaseLevel, with an optional numeric code; hasCode
 * tells whether the code was supplied, since code is 0 when it was not.
 */
package app.auth;

public final class ApiError extends BaseLevel {
   public final String message;
   public final int code;
   public final boolean hasCode;

   public ApiError(int level, String message) {
      super(level);
      this.message = message;
      this.hasCode = false;
      this.code = 0;
   }

   public ApiError(int level, String message, int code) {
      super(level);
      this.hasCode = true;
      this.code = code;
      this.message = message;
   }
}
