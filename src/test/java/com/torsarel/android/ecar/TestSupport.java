package com.torsarel.android.ecar;

import org.robolectric.RuntimeEnvironment;
import com.torsarel.android.ecar.db.DBEngine;
import com.torsarel.android.ecar.engine.UserManager;
import com.torsarel.android.ecar.util.ContextHelper;
import java.lang.reflect.Field;

/** Resets the app's static singletons, which outlive each Robolectric test's application. */
public class TestSupport {

	public static void resetApp() {
		setStatic(ContextHelper.class, "mContext", null);
		setStatic(DBEngine.class, "engine", null);
		setStatic(com.torsarel.android.ecar.db.DBHelper.class, "helper", null);
		UserManager.getInstance().setLoginUser(null);
		ContextHelper.saveContext(RuntimeEnvironment.getApplication());
	}

	static void setStatic(Class<?> cls, String name, Object value) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
