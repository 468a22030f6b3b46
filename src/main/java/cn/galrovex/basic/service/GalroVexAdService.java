/*
 * Keeps an ad rule string and a display counter in private SharedPreferences, loading both in init
 * and writing each change back with commit. openAdView advances the counter and returns true once
 * it reaches max_count, resetting it to zero. init must run before any update, because the
 * preferences field starts out null.
 */
package cn.galrovex.basic.service;

import android.content.Context;
import android.content.SharedPreferences;

import cn.galrovex.basic.utils.LogAgent;
import cn.galrovex.basic.utils.StringUtil;

public class GalroVexAdService {

    private static GalroVexAdService instance;
    private String adRule;

    private int curr_count;
    private int max_count;

    private SharedPreferences sharedPreferences;

    public static GalroVexAdService getInstance() {
        if (instance == null) {
            instance = new GalroVexAdService();
        }
        return instance;
    }

    private GalroVexAdService() {
    }

    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences("ad_data", Context.MODE_PRIVATE);
        adRule = sharedPreferences.getString("ad_rule", "");
        curr_count = sharedPreferences.getInt("ad_curr_count", 0);
    }

    public void updateAdRule(String adRule) {

        if (StringUtil.isEmpty(adRule)) return;
        // The in-memory rule changes before the write, so it stays updated even if persisting
        // fails, which is only logged.
        this.adRule = adRule;

        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("ad_rule", adRule);
            editor.commit();
        } catch (Exception e) {
            LogAgent.error("设置广告数据", e.getMessage());
        }
    }

    public String getAdRule() {
        return adRule;
    }


    private void updateCurrCount(int curr_count) {
        try {
            this.curr_count = curr_count;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("ad_curr_count", this.curr_count);
            editor.commit();
        } catch (Exception e) {
            LogAgent.error("设置广告数据", e.getMessage());
        }
    }

    public boolean openAdView() {
        // If the stored count is 2 and max_count is 3, the new count is 3, so the count resets to
        // 0 and true is returned. A stored 0 becomes 1, is saved, and false is returned.
        int curr_count = this.curr_count + 1;

        if (curr_count >= max_count) {
            updateCurrCount(0);
            return true;
        }

        updateCurrCount(curr_count);
        return false;

    }

}
