/*
 * One update verdict: the newest released version and the one installed.
 */
package solletro.client.update;

record UpdateInfo(String latestVersion, String installedVersion) {
}
