// Stand-in for the NPAW Youbora lib6 SDK (not served by any registry here): only the members this app calls.
package com.npaw.youbora.lib6.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

/** The account, device, content and ad values a view is reported with; each setter keeps its value under its name. */
public class Options {
    private final Map<String, Object> values = new LinkedHashMap<>();

    private void put(String key, Object value) {
        values.put(key, value);
    }

    /** Every value set so far, by name (a null value is kept: it clears what an earlier video set). */
    public Map<String, Object> getValues() {
        return new LinkedHashMap<>(values);
    }

    public void setAccountCode(String accountCode) { put("accountCode", accountCode); }
    public void setAppReleaseVersion(String version) { put("appReleaseVersion", version); }
    public void setContentCustomDimension1(String value) { put("contentCustomDimension1", value); }
    public void setContentCustomDimension2(String value) { put("contentCustomDimension2", value); }
    public String getContentCustomDimension1() { return (String) values.get("contentCustomDimension1"); }
    public String getContentCustomDimension2() { return (String) values.get("contentCustomDimension2"); }
    public void setDeviceId(String deviceId) { put("deviceId", deviceId); }
    /** A boolean option set right after the device id, whose meaning its one caller does not tell. */
    public void K1(boolean value) { put("K1", value); }
    public void setUserId(String userId) { put("userId", userId); }
    public void setAdCampaign(String campaign) { put("adCampaign", campaign); }
    public void setAdTitle(String title) { put("adTitle", title); }
    public void setAdResource(String resource) { put("adResource", resource); }
    public void setAdProvider(String provider) { put("adProvider", provider); }
    public void setAdPosition(Integer position) { put("adPosition", position); }
    public void setContentId(String id) { put("contentId", id); }
    public void setContentTitle(String title) { put("contentTitle", title); }
    public void setContentName(String name) { put("contentName", name); }
    public void setContentPlaybackType(String type) { put("contentPlaybackType", type); }
    public void setContentIsLive(Boolean isLive) { put("contentIsLive", isLive); }
    public void setContentResource(String resource) { put("contentResource", resource); }
    public void setContentAccessType(String type) { put("contentAccessType", type); }
    public void setProgram(String program) { put("program", program); }
    public void setContentEpisodeTitle(String title) { put("contentEpisodeTitle", title); }
    public void setContentSeason(String season) { put("contentSeason", season); }
    public void setContentForm(String form) { put("contentForm", form); }
}
