/*
 * Resolves a resource id by name and type within the calling app's package name.
 */
package packagetool;

import android.content.Context;

/**
 * 按类型和名字取应用资源的 id，找不到时为 0
 */
public class MResource {
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
