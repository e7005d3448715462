package com.bellefen.fcsdk.sdk.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellefen.fcsdk.sdk.common.utils.ResourcesTool;

import java.lang.reflect.Field;

/**
 * Looks resources up by name through Resources.getIdentifier, so callers need no compile-time R
 * references. A missing resource gives ID_NULL (0) plus an error log.
 */
public class FCResources {

    public static final int ID_NULL = 0;

    private static final String TYPE_NAME_ID = "id";

    private static final String TYPE_NAME_ATTR = "attr";

    private static final String TYPE_NAME_STRING = "string";

    private static final String TYPE_NAME_LAYOUT = "layout";

    private static final String TYPE_NAME_DRAWABLE = "drawable";

    private static final String TYPE_NAME_RAW = "raw";

    private static final String TYPE_NAME_STYLE = "style";

    private static final String TYPE_NAME_INTEGER = "integer";

    private static final String TYPE_NAME_ANIM = "anim";

    private static final String TYPE_NAME_XML = "xml";

    private static final String TYPE_NAME_ARRAY = "array";

    private static final String TYPE_NAME_COLOR = "color";

    private static final String TYPE_NAME_DIMEN = "dimen";

    private static final String SYSTEM_PACKAGE_NAME = "android";

    private static FCResources mInstance;

    private int mHashCode;

    private Resources mResources;

    private String mPackageName;

    private LayoutInflater mInflater;

    private FCResources() {
    }

    /**
     * The shared instance is rebound whenever a Context with a different hashCode arrives. Every
     * holder of the instance then sees that Context's resources, package and inflater. A Context
     * with the same hashCode keeps the earlier binding.
     */
    public static FCResources getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FCResources();
        }

        if (mInstance.mHashCode != context.hashCode()) {

            FCLog.d("Init FCResources");

            mInstance.mHashCode = context.hashCode();
            mInstance.mResources = context.getResources();
            mInstance.mPackageName = context.getPackageName();
            mInstance.mInflater = LayoutInflater.from(context);
        }

        return mInstance;
    }

    public int getId(String resName) {
        return getId(resName, TYPE_NAME_ID);
    }

    /**
     * The optional package argument uses only its first entry. Without it, the app's own package
     * is searched.
     */
    private int getId(String resName, String defType, String... packageName) {

        int id = ID_NULL;
        if (mResources != null) {
            id = mResources.getIdentifier(resName, defType, packageName != null && packageName.length > 0 ?  packageName[0] : mPackageName);
        }

        if (id == ID_NULL) {
            FCLog.e("The specified resource '" + resName + "' was not found.");
        }
        return id;
    }

    public int getColorId(String resName) {
        return getId(resName, TYPE_NAME_COLOR);
    }

    /**
     * -1 is also the int for opaque white (0xFFFFFFFF), so a missing color and white look the
     * same.
     */
    public int getColor(String resName) {
        if (mResources == null) {
            return -1;
        }
        int id = getColorId(resName);
        return id != ID_NULL ? mResources.getColor(id) : -1;
    }

    public int getAttrId(String resName) {
        return getId(resName, TYPE_NAME_ATTR);
    }

    /**
     * System attributes and strings are resolved in the "android" package.
     */
    public int getSystemAttrId(String resName) {
        return getId(resName, TYPE_NAME_ATTR, SYSTEM_PACKAGE_NAME);
    }

    public int getSystemStringId(String resName) {
        return getId(resName, TYPE_NAME_STRING, SYSTEM_PACKAGE_NAME);
    }

    public int getStringId(String resName) {
        return getId(resName, TYPE_NAME_STRING);
    }

    public String getString(String resName) {
        // A string downloaded for the current language wins over the packaged one.
        String updated = ResourcesTool.getInstance().getString(resName);
        if (updated != null) {
            return updated;
        }
        if (mResources == null) {
            return null;
        }
        int id = getStringId(resName);
        return id != ID_NULL ? mResources.getString(id) : null;
    }

    public String getString(String resName, Object... formatArgs) {
        String updated = ResourcesTool.getInstance().getString(resName);
        if (updated != null) {
            return String.format(updated, formatArgs);
        }
        if (mResources == null) {
            return null;
        }
        int id = getStringId(resName);
        return id != ID_NULL ? mResources.getString(id, formatArgs) : null;
    }

    public int getLayoutId(String resName) {
        return getId(resName, TYPE_NAME_LAYOUT);
    }

    /**
     * Inflates with no parent, so the root view's layout params from XML are not applied.
     */
    public View getLayout(String resName) {
        if (mResources == null || mInflater == null) {
            return null;
        }
        int layoutId = getLayoutId(resName);
        return layoutId != ID_NULL ? mInflater.inflate(layoutId, null) : null;
    }

    /**
     * With a non-null root, inflate attaches the layout to root and returns root, not the inflated
     * view.
     */
    public View getLayout(String resName, ViewGroup root) {
        if (mResources == null || mInflater == null) {
            return null;
        }
        int layoutId = getLayoutId(resName);
        return layoutId != ID_NULL ? mInflater.inflate(layoutId, root) : null;
    }

    public int getDrawableId(String resName) {
        return getId(resName, TYPE_NAME_DRAWABLE);
    }

    public Drawable getDrawable(String resName) {
        if (mResources == null) {
            return null;
        }
        int id = getDrawableId(resName);
        return id != ID_NULL ? mResources.getDrawable(id) : null;
    }

    public Bitmap getBitmap(String resName) {
        if (mResources == null) {
            return null;
        }
        int id = getDrawableId(resName);
        return id != ID_NULL ? BitmapFactory.decodeResource(mResources, id) : null;
    }

    public int getRawId(String resName) {
        return getId(resName, TYPE_NAME_RAW);
    }

    public int getStyleId(String resName) {
        return getId(resName, TYPE_NAME_STYLE);
    }

    public int getIntegerId(String resName) {
        return getId(resName, TYPE_NAME_INTEGER);
    }

    public int getAnimId(String resName) {
        return getId(resName, TYPE_NAME_ANIM);
    }

    public int getXmlId(String resName) {
        return getId(resName, TYPE_NAME_XML);
    }

    public XmlResourceParser getXml(String resName) {
        if (mResources == null) {
            return null;
        }
        int xmlId = getXmlId(resName);
        return xmlId != ID_NULL ? mResources.getXml(xmlId) : null;
    }

    public int getArrayId(String resName) {
        return getId(resName, TYPE_NAME_ARRAY);
    }

    public int[] getIntArray(String resName) {
        if (mResources == null) {
            return null;
        }
        int id = getArrayId(resName);
        return id != ID_NULL ? mResources.getIntArray(id) : null;
    }

    public String[] getStringArray(String resName) {
        if (mResources == null) {
            return null;
        }
        int id = getArrayId(resName);
        return id != ID_NULL ? mResources.getStringArray(id) : null;
    }

    public int getDimenId(String resName) {
        return getId(resName, TYPE_NAME_DIMEN);
    }

    /**
     * A missing dimension returns 0, the same as a real zero size.
     */
    public int getDimensionPixelSize(String resName) {
        if (mResources == null) {
            return 0;
        }
        int id = getDimenId(resName);
        return id != ID_NULL ? mResources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Reads a styleable int array by reflection on the R$styleable class of the given or app
     * package. That class and its fields must still exist at runtime. Any Throwable is logged and
     * gives null.
     */
    public int[] getStyleable(String name, String... packageName) {
        try {
            String packageNameR;
            if (packageName != null && packageName.length > 0) {
                packageNameR = packageName[0];
            } else {
                packageNameR = mPackageName;
            }

            // The R class must live in exactly this package name. Otherwise the lookup fails and
            // is reported as not found.
            Class<?> cls = Class.forName(packageNameR + ".R$styleable");

            Field[] fields = cls.getFields();

            FCLog.d(cls.getName() + " fields count: " + fields.length);

            for (Field f : fields) {
                if (f.getName().equals(name)) {
                    return (int[]) f.get(null);
                }
            }
        } catch (Throwable e) {
            FCLog.e("The specified resource '" + name + "' was not found.");
        }

        return null;
    }

    /**
     * Same lookup as getStyleable, but it reads an int field. A miss returns 0, which is also the
     * valid index of a styleable's first attribute.
     */
    public int getStyleableAttribute(String name, String... packageName) {
        try {
            String packageNameAttribute;
            if (packageName != null && packageName.length > 0) {
                packageNameAttribute = packageName[0];
            } else {
                packageNameAttribute = mPackageName;
            }

            Class<?> cls = Class.forName(packageNameAttribute + ".R$styleable");

            Field[] fields = cls.getFields();

            for (Field f : fields) {
                if (f.getName().equals(name)) {
                    return f.getInt(null);
                }
            }
        } catch (Throwable e) {
            FCLog.e("The specified resource '" + name + "' was not found.");
        }

        return 0;
    }
}
