package cn.lanroren.base.update;

/**
 * What SFUpdateManager reports, always on the main thread.
 */
public interface SFUpdateCallback {
	void checkUpdateCompleted(Boolean hasUpdate, String versionName, String message);

	void checkUpdateError();

	void downloadProgressChanged(int percent);

	void downloadCompleted(Boolean success, CharSequence message);

	void downloadCanceled();

	void noInternet();
}
