/*
 * Static holder for the build id, channel and version name. Each value is an empty string until
 * its setter runs; AppContextHolder's background task sets the version name from the package info.
 */
package app.auth;

public final class VersionInfo {
   private static String buildId = "";
   private static String channel = "";
   private static String versionName = "";

   public static String getBuildId() {
      return buildId;
   }

   public static String getChannel() {
      return channel;
   }

   public static String getVersionName() {
      return versionName;
   }

   public static void setBuildId(String value) {
      buildId = value;
   }

   public static void setChannel(String value) {
      channel = value;
   }

   public static void setVersionName(String value) {
      versionName = value;
   }
}
