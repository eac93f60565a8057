/*
 * Turns JSON messages from the web page into actions on the hosting activity and the app's
 * preferences. webviewReceive parses each message with a Gson instance whose registered
 * deserializer yields the concrete event subtype, then switches on its type string. A VPN start
 * writes a config file before starting the service, battery and per-app messages go to their
 * handlers, a ping answers with status, reachability and version, and every other type is
 * forwarded as an IPC message. Replies reach the page through the activity's sendEventToWebview
 * and related send methods. Shared state lives in the application's PREF_UTIL, whose per-app mode
 * and selection keys are written by the per-app handlers and removed when the user is not
 * remembered.
 */
package com.zenreren.android.std.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenreren.android.std.AlriLorApplication;
import com.zenreren.android.std.R;
import com.zenreren.android.util.AssetTemplate;
import com.zenreren.android.util.TextFileWriter;
import com.zenreren.android.util.WifiIpUtils;
import com.alrilor.android.AppStart;
import com.alrilor.android.loader.event.VPNNetworkReachabilityChangedEvent;
import com.alrilor.android.model.PerAppInfo;
import com.alrilor.android.packet.event.GotoBatteryOptimizationEvent;
import com.alrilor.android.packet.event.IPCChangePerAppModeEvent;
import com.alrilor.android.packet.event.IPCNetworkReachabilityEvent;
import com.alrilor.android.packet.event.IPCVersionEvent;
import com.alrilor.android.packet.event.OnFirstTimeUserEvent;
import com.alrilor.android.packet.event.PerAppsInfoEvent;
import com.alrilor.android.packet.event.PerAppsUpdateEvent;
import com.alrilor.android.packet.event.RequestIgnoreBatteryOptimizationEvent;
import com.alrilor.android.packet.event.StopVPNEvent;
import com.alrilor.android.packet.event.UserStatusUpdateEvent;
import com.alrilor.android.packet.event.VPNStartEvent;
import com.alrilor.android.packet.event.WebviewEvent;
import com.alrilor.android.packet.event.WebviewEventDeserializer;
import com.alrilor.android.util.AppInfoUtility;
import com.alrilor.android.util.DrawableUtility;
import com.alrilor.android.util.Logger;
import com.alrilor.android.util.NetworkMonitor;
import com.alrilor.android.util.PrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebviewActivityDownHandler {

	static Logger logger = Logger.getLogger(WebviewActivityDownHandler.class);

	private WebviewActivity webviewActivity;
	/**
	 * The registered deserializer picks the runtime subclass from the JSON; each cast in
	 * webviewReceive depends on its type string mapping to that subclass, otherwise a
	 * ClassCastException is thrown.
	 */
	private Gson gson = new GsonBuilder().registerTypeAdapter(WebviewEvent.class, new WebviewEventDeserializer()).create();

	public WebviewActivityDownHandler(WebviewActivity webviewActivity) {
		super();
		this.webviewActivity = webviewActivity;
	}

	/**
	 * Shows a dialog whose OK button opens this app's system details screen, where battery usage
	 * can be changed; Cancel only dismisses it. Must run on the UI thread, which
	 * handleGotoBatteryOptimizationEvent arranges.
	 */
	private void guideUserToUnrestrictedBatteryMode() {
		new AlertDialog.Builder(webviewActivity).setTitle(webviewActivity.getString(R.string.battery_unkown_unrestricted_dialog_title))
				.setMessage(webviewActivity.getString(R.string.battery_unkown_unrestricted_dialog_message))
				.setPositiveButton(webviewActivity.getString(R.string.battery_unkown_unrestricted_dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.parse("package:" + webviewActivity.getPackageName());
						intent.setData(uri);
						webviewActivity.startActivity(intent);

					}
				}).setNegativeButton(webviewActivity.getString(R.string.battery_ignore_dialog_cancel), null).show();
	}

	private void handleUserStatusUpdateEvent(final UserStatusUpdateEvent event) {
		// Posted to the main looper so that the preference writes and the WebView storage
		// clearing, which goes through the activity, run on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final PrefUtil prefUtil = AlriLorApplication.PREF_UTIL;
				prefUtil.putString("maikr_user_name", event.getName());
				// When the user is not remembered, page storage, the first-time flag and the saved
				// per-app choices are removed, so a later first-time ping sends the first-time
				// event again.
				if (!event.isRemember()) {
					webviewActivity.clearWebViewStorage();
					prefUtil.remove("maikr_first_time_user_event_sent");
					prefUtil.remove("maikr_per_apps");
					prefUtil.remove("per_app_mode");
				}
				prefUtil.commit();
			}
		});
	}

	private void handleGotoBatteryOptimizationEvent(GotoBatteryOptimizationEvent event) {
		webviewActivity.runOnUiThread(() -> guideUserToUnrestrictedBatteryMode());
	}

	/**
	 * Sends the first-time event at most once: the flag is stored and committed before sending, so
	 * a repeated ping finds it set. battery_optimizations is set true only when the app is still
	 * under battery optimization; otherwise it keeps the event's default.
	 */
	private void handleOnFirstTimeUser() {
		final PrefUtil prefUtil = AlriLorApplication.PREF_UTIL;
		final boolean eventSent = prefUtil.getBoolean("maikr_first_time_user_event_sent", false);
		if (!eventSent) {
			OnFirstTimeUserEvent event = new OnFirstTimeUserEvent();
			event.setEventType(event.type());
			event.setFirst_time(true);
			PowerManager pm = (PowerManager) webviewActivity.getSystemService(Context.POWER_SERVICE);

			if (!pm.isIgnoringBatteryOptimizations(webviewActivity.getPackageName())) {
				event.setBattery_optimizations(true);
			}
			prefUtil.putBoolean("maikr_first_time_user_event_sent", true);
			prefUtil.commit();
			webviewActivity.sendEventToWebview(event);
		}
	}

	/**
	 * Saves the page's per-app selection and echoes the full app list back; modes other than
	 * all_apps or per_app are dropped with no reply.
	 */
	private void handlePerAppsUpdateEvent(PerAppsUpdateEvent event) {
		String mode = event.getMode();
		final PrefUtil prefUtil = AlriLorApplication.PREF_UTIL;
		if ("all_apps".equalsIgnoreCase(mode) || "per_app".equalsIgnoreCase(mode)) {
			Set<String> selectPerApps = new HashSet<>();
			if (event.getPackages() != null) {
				for (String pkg : event.getPackages()) {
					// this app itself is never part of the per-app selection
					if (!"com.zenreren.android.std".equalsIgnoreCase(pkg)) {
						selectPerApps.add(pkg);
					}
				}
			}
			// The selection is serialized by the application before it is saved; an event with
			// null packages stores an empty selection.
			String perAppsString = AlriLorApplication.getInstance().getAppsString(selectPerApps);
			prefUtil.putString("per_app_mode", mode);
			prefUtil.putString("maikr_per_apps", perAppsString);
			prefUtil.commit();
			// internet_only narrows the list the application returns; each entry is sent with its
			// label and its icon as a PNG encoded in Base64 without line breaks.
			List<ApplicationInfo> packages = AlriLorApplication.getCurrentApplication().getFilteredAppInfos(event.isInternet_only());
			LinkedList<PerAppInfo> perApps = new LinkedList<>();
			if (packages != null) {
				for (ApplicationInfo applicationInfo : packages) {
					String pkgName = applicationInfo.packageName;
					String name = applicationInfo.loadLabel(AlriLorApplication.getCurrentApplication().getPackageManager()).toString();
					Bitmap b = DrawableUtility.drawableToBitmap(applicationInfo.loadIcon(AlriLorApplication.getCurrentApplication().getPackageManager()));
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					b.compress(Bitmap.CompressFormat.PNG, 100, stream);
					String icon = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);

					// In all_apps mode every app is sent disabled; in per_app mode an app is
					// enabled only if it is in the selection just saved, so selecting two listed
					// packages marks exactly those two.
					boolean enabled = "per_app".equalsIgnoreCase(mode) ? selectPerApps.contains(pkgName) : false;
					perApps.add(new PerAppInfo(pkgName, name, icon, enabled));
				}
			}
			event.setApps(perApps);
			webviewActivity.sendEventToWebview(event);
		}
	}

	/**
	 * Runs on the UI thread because it may show a dialog. If the app is already exempt it replies
	 * at once with ignored set true; otherwise it asks first, and pressing Cancel sends no reply
	 * at all.
	 */
	private void handleRequestIgnoreBatteryOptimizationEvent(final RequestIgnoreBatteryOptimizationEvent event) {
		webviewActivity.runOnUiThread(() -> {
			final PowerManager pm = (PowerManager) webviewActivity.getSystemService(Context.POWER_SERVICE);
			final String pkgName = webviewActivity.getPackageName();
			if (!pm.isIgnoringBatteryOptimizations(pkgName)) {

				new AlertDialog.Builder(webviewActivity).setTitle(webviewActivity.getString(R.string.battery_ignore_dialog_title))
						.setMessage(webviewActivity.getString(R.string.battery_ignore_dialog_message))
						.setPositiveButton(webviewActivity.getString(R.string.battery_ignore_dialog_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
								Uri uri = Uri.parse("package:" + pkgName);
								intent.setData(uri);
								// The reported state is read once the user has answered the settings
								// request.
								webviewActivity.startActivityForResult(intent, new Runnable() {
									@Override
									public void run() {
										event.setIgnored(pm.isIgnoringBatteryOptimizations(pkgName));
										event.setEventType(event.type());
										webviewActivity.sendEventToWebview(event);
									}
								});
							}
						}).setNegativeButton(webviewActivity.getString(R.string.battery_ignore_dialog_cancel), null).show();

			} else {
				event.setIgnored(true);
				event.setEventType(event.type());
				webviewActivity.sendEventToWebview(event);
			}
		});
	}

	/**
	 * Stores the mode and replies with a count string; other modes are dropped. For per_app the
	 * string is total minus saved set size over total, so 40 apps with 3 in the set give "37 /
	 * 40", while an empty set gives "39 / 40". all_apps replies with an empty count.
	 */
	public void handleChangePerAppModeEvent(IPCChangePerAppModeEvent event) {
		String mode = event.getMode();
		if ("all_apps".equalsIgnoreCase(mode) || "per_app".equalsIgnoreCase(mode)) {
			final PrefUtil prefUtil = AlriLorApplication.PREF_UTIL;
			prefUtil.putString("per_app_mode", mode);
			prefUtil.commit();
			if ("per_app".equalsIgnoreCase(mode)) {
				Set<String> perAppsSet = AlriLorApplication.getInstance().getPerAppsDisenabledSet(prefUtil);
				List<ApplicationInfo> packages = AlriLorApplication.getCurrentApplication().getFilteredAppInfos(event.isInternet_only());
				StringBuffer sb = new StringBuffer();
				if (perAppsSet.isEmpty()) {
					// The count uses the filtered list size, so set entries that are not in that
					// list still lower the first number.
					sb.append(packages.size() - 1).append(" / ").append(packages.size());
				} else {
					sb.append(packages.size() - perAppsSet.size()).append(" / ").append(packages.size());
				}
				webviewActivity.sendPerAppCountEvent(mode, sb.toString());
			} else {
				webviewActivity.sendPerAppCountEvent(mode, "");
			}
		}
	}

	/**
	 * Works like the update handler but reads the saved selection instead of writing one, and
	 * sends both the app list and a count.
	 */
	public void handlePerAppsInfoEvent(PerAppsInfoEvent event) {
		String mode = event.getMode();
		final PrefUtil prefUtil = AlriLorApplication.PREF_UTIL;
		Set<String> perAppsSet = AlriLorApplication.getInstance().getPerAppsDisenabledSet(prefUtil);
		List<ApplicationInfo> packages = AlriLorApplication.getCurrentApplication().getFilteredAppInfos(event.isInternet_only());
		LinkedList<PerAppInfo> perApps = new LinkedList<>();
		for (ApplicationInfo applicationInfo : packages) {
			String pkgName = applicationInfo.packageName;
			String name = applicationInfo.loadLabel(AlriLorApplication.getCurrentApplication().getPackageManager()).toString();
			Bitmap b = DrawableUtility.drawableToBitmap(applicationInfo.loadIcon(AlriLorApplication.getCurrentApplication().getPackageManager()));
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, stream);
			String icon = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);

			// An app is enabled only in per_app mode and only when its package is in the saved
			// set.
			boolean enabled = "per_app".equalsIgnoreCase(mode) ? perAppsSet.contains(pkgName) : false;
			perApps.add(new PerAppInfo(pkgName, name, icon, enabled));
		}
		event.setApps(perApps);
		webviewActivity.sendEventToWebview(event);

		// The count uses the number of apps sent, with the same rule as
		// handleChangePerAppModeEvent: 25 listed and 5 saved give "20 / 25", none saved give "24 /
		// 25".
		StringBuffer sb = new StringBuffer();
		if (perAppsSet.isEmpty()) {
			sb.append(perApps.size() - 1).append(" / ").append(perApps.size());
		} else {
			sb.append(perApps.size() - perAppsSet.size()).append(" / ").append(perApps.size());
		}
		webviewActivity.sendPerAppCountEvent(mode, sb.toString());
	}

	public void sendStopVPNEvent() {
		webviewActivity.sendIPCMessageEvent(new StopVPNEvent());
	}

	/**
	 * Entry point for page messages; a null parse result is dropped without a reply.
	 */
	public void webviewReceive(String jsonData) {
		logger.d("webviewReceive:" + jsonData);
		WebviewEvent event = gson.fromJson(jsonData, WebviewEvent.class);
		if (event != null) {
			logger.d("webviewReceive:" + event.type());
			switch (event.type()) {
				case "ipc-vpn-start":
					VPNStartEvent startEvent = (VPNStartEvent) event;
					logger.d("VPNStartEvent.EVENT_TYPE:" + startEvent.isStart());
					// Starting needs the config file written first; any failure sends an error
					// message and returns before startService is called.
					if (startEvent.isStart()) {
						// With the local Wi-Fi proxy on, the proxy template is used only when the
						// device is on Wi-Fi and has an IPv4 address; in every other case the
						// plain config is copied instead.
						if (startEvent.isLocalWifiProxyEnabled()) {
							NetworkMonitor.ConnectionType connectionType = AlriLorApplication.getInstance().getNetworkMonitor().getConnectionType();
							String ip = WifiIpUtils.getWifiIpv4(AlriLorApplication.getInstance());
							if (connectionType == NetworkMonitor.ConnectionType.WIFI && ip != null) {
								// render the proxy config with the local Wi-Fi address
								Map<String, Object> vars = new HashMap<>();
								vars.put("https_proxy_host", ip);
								vars.put("https_proxy_port", startEvent.getLocalHttpsProxyPort());
								vars.put("socks_proxy_host", ip);
								vars.put("socks_proxy_port", startEvent.getLocalSocksProxyPort());
								try {
									// Render, write, mode and IO failures on this path all report
									// the unknown-IP error, while the plain-config path reports
									// the folder-setup error.
									String data = AssetTemplate.renderFromAsset(webviewActivity, "ngrouter_proxy.conf", vars, StandardCharsets.UTF_8, AssetTemplate.MissingPolicy.KEEP, null);
									File file = new File(AlriLorApplication.getCurrentApplication().getExecutableDirectory() + "/ngrouter.conf_");
									boolean succ = TextFileWriter.writeToFileOutputStream(file, data, true);
									if (succ) {
										succ = TextFileWriter.chmod(file, 666);
										if (!succ) {
											webviewActivity.sendIPCVPNConnectErrorMessage(webviewActivity.getString(R.string.error_unkown_ip));
											return;
										}
									} else {
										webviewActivity.sendIPCVPNConnectErrorMessage(webviewActivity.getString(R.string.error_unkown_ip));
										return;
									}
								} catch (IOException e) {
									webviewActivity.sendIPCVPNConnectErrorMessage(webviewActivity.getString(R.string.error_unkown_ip));
									return;
								}
							} else {
								boolean succ = copyNgrouterConf(AlriLorApplication.getCurrentApplication());
								if (!succ) {
									webviewActivity.sendIPCVPNConnectErrorMessage(webviewActivity.getString(R.string.error_vpn_setup_folders));
									return;
								}
							}
						} else {
							boolean succ = copyNgrouterConf(AlriLorApplication.getCurrentApplication());
							if (!succ) {
								webviewActivity.sendIPCVPNConnectErrorMessage(webviewActivity.getString(R.string.error_vpn_setup_folders));
								return;
							}

						}
						webviewActivity.startService();

					} else {
						// Stopping tells the page it is disconnected right after asking the
						// service to stop.
						webviewActivity.stopService();
						webviewActivity.sendVPNDisconnected();
					}
					break;
				case "ipc-request-ignore-battery-optimization":
					handleRequestIgnoreBatteryOptimizationEvent((RequestIgnoreBatteryOptimizationEvent) event);
					break;
				case "ipc-vpn-status-query":
					webviewActivity.sendCurrentVPNStatus();
					break;
				case "ipc-per-apps-update":
					handlePerAppsUpdateEvent((PerAppsUpdateEvent) event);
					break;
				case "ipc-change-per-app-mode":
					handleChangePerAppModeEvent((IPCChangePerAppModeEvent) event);
					break;
				case "ipc-per-apps-info":
					handlePerAppsInfoEvent((PerAppsInfoEvent) event);
					break;
				case "ipc-goto-battery-optimization":
					handleGotoBatteryOptimizationEvent((GotoBatteryOptimizationEvent) event);
					break;
				case "ipc-user-status":
					handleUserStatusUpdateEvent((UserStatusUpdateEvent) event);
					break;
				case "ipc-ping":
					// On a first launch, or the first launch of a new version, the first-time
					// event may be sent; the ping is then forwarded, followed by the current VPN
					// status, the reachability event if the application has one, and the version
					// if it can be read.
					final AppStart appStart = AlriLorApplication.appStart;

					if (appStart == AppStart.FIRST_TIME || appStart == AppStart.FIRST_TIME_VERSION) {
						handleOnFirstTimeUser();
					}
					webviewActivity.sendIPCMessageEvent(event);
					webviewActivity.sendCurrentVPNStatus();
					String version = AppInfoUtility.getVersionName(AlriLorApplication.getCurrentApplication());
					logger.d("webviewReceive version:" + version);
					VPNNetworkReachabilityChangedEvent reachabilityEvent = AlriLorApplication.getInstance().getCurrentNetworkStatusEvent();
					logger.d("webviewReceive reachabilityEvent:" + reachabilityEvent);
					if (reachabilityEvent != null) {
						IPCNetworkReachabilityEvent ipcReachabilityEvent = new IPCNetworkReachabilityEvent(reachabilityEvent);
						webviewActivity.sendEventToWebview(ipcReachabilityEvent);
					}
					if (version != null) {
						IPCVersionEvent versionEvent = new IPCVersionEvent();
						versionEvent.setVer(version);
						versionEvent.setEventType(versionEvent.type());
						logger.d("webviewReceive versionEvent:" + gson.toJson(versionEvent));
						webviewActivity.sendEventToWebview(versionEvent);
					}
					break;

				// These types need no local handling and are forwarded exactly as the default case
				// does.
				case "ipc-proxies-update":
				case "ipc-setup-ngrouter":
				case "ipc-update-rules":
				case "ipc-change-vpn-mode":
				case "ipc-change-ip-rule":
				case "ipc-change-proxy-list-mode":
				case "ipc-change-servers-mode":
					webviewActivity.sendIPCMessageEvent(event);
					break;

				default:
					webviewActivity.sendIPCMessageEvent(event);
					break;
			}
		}
	}

	/**
	 * Writes the plain ngrouter.conf asset to the executable directory as ngrouter.conf_, readable
	 * and writable by all as the proxy config is. Returns true only when both steps succeed.
	 */
	public static boolean copyNgrouterConf(Context context) {
		try {
			// Rendered with no variables; an IOException from rendering or writing makes the
			// method return false.
			String data = AssetTemplate.renderFromAsset(context, "ngrouter.conf", new HashMap<String, Object>(), StandardCharsets.UTF_8, AssetTemplate.MissingPolicy.KEEP, null);
			File file = new File(AlriLorApplication.getCurrentApplication().getExecutableDirectory() + "/ngrouter.conf_");
			// The && skips the chmod when the write fails.
			return TextFileWriter.writeToFileOutputStream(file, data, true) && TextFileWriter.chmod(file, 666);
		} catch (IOException e) {
			return false;
		}
	}
}
