/*
 * Loads the social modules listed in the game settings by building each class name from the module
 * name and constructing the class through reflection. INIT replaces the shared manager on every
 * call. Activity results, lifecycle events and logout go to each loaded module in settings order.
 * Modules can be looked up by exact class or by case-insensitive name.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialModule;

public class GTSocialManager {
    public static GTSocialManager shared = null;
    public static void INIT(Activity activity) {
        shared = new GTSocialManager(activity);
    }
    /**
     * Goes through shared, so INIT must have run first. Returns the first module whose runtime
     * class equals klass exactly; subclasses do not match.
     */
    public static SocialModule getModule(Class klass) {
        for (SocialModule m : shared.modules) {
            if (m.getClass() ==  klass)
                return m;
        }
        return null;
    }

    private SocialModule[] modules;
    public GTSocialManager(Activity activity) {
        try {
            JSONArray moduleArr = GTSDK.shared.gameInfo.modules;
            int moduleCount = moduleArr.length();
            modules = new SocialModule[moduleCount];
            for (int i = 0; i < moduleCount; ++i) {
                JSONObject moduleConfig = moduleArr.getJSONObject(i);
                String name = moduleConfig.getString("name");
                // For example, the name "Demo" gives vng.com.gtsdk.gtdemokit.social.GTDemoSocial.
                String className = "vng.com.gtsdk.gt" + name.toLowerCase() + "kit.social.GT" + name + "Social";
                Class<?> klass = Class.forName(className);
                // Each module class needs a public constructor taking the Activity and the
                // module's own JSON settings.
                Constructor<?> constructor = klass.getConstructor(Activity.class, JSONObject.class);
                constructor.setAccessible(true);
                SocialModule md = (SocialModule)constructor.newInstance(activity, moduleConfig);
                md.name = name;
                modules[i] = md;
            }
        }
        catch (Exception ex){
            // Any failure (missing class, bad settings or a constructor error) goes to
            // Utils.throwException. Modules built before the failure stay in the array, and later
            // slots stay null.
            Utils.throwException(ex);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SocialModule md : modules) {
            md.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        for (SocialModule md : modules) {
            md.onStart();
        }
    }
    public void onStop() {
        for (SocialModule md : modules) {
            md.onStop();
        }
    }
    public SocialModule getModule(String name){
        // Both sides are lowercased, so "demo" matches a module configured as "Demo".
        name = name.toLowerCase();
        for (SocialModule m : modules){
            String s = m.name.toLowerCase();
            if (s.equals(name)) return m;
        }
        return null;
    }

    public void logout() {
        for (SocialModule md : modules) {
            md.logout();
        }
    }
}
