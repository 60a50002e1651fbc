/*
 * Saves and loads the department-and-staff list as one Java-serialized ArrayList in a dept.bin
 * file. The file lives either under ec/data in the app's external files directory or in
 * app-private internal storage. loadDepts prefers the external file when it exists, so an
 * internally saved list is not read while an external copy exists. Reading goes through
 * openDeptInput, which refuses classes outside java.* and this app's package. Errors on both sides
 * are logged and swallowed.
 */
package com.velverix.enterprisecontact.util;

import android.content.Context;

import com.velverix.enterprisecontact.db.DeptAndStaff;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public final class SerializeUtil {
    /**
     * resolveClass sees each class descriptor in the stream, and a name outside the allowed
     * prefixes throws InvalidClassException, which stops readObject.
     */
    private static ObjectInputStream openDeptInput(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Array names are reduced to their element type before the check.
                // "[Ljava.lang.String;" becomes java.lang.String and passes, while "[I" becomes
                // "I", whose single-letter length skips the check so primitive arrays resolve.
                while (name.startsWith("[")) {
                    name = name.substring(1);
                }
                if (name.startsWith("L") && name.endsWith(";")) {
                    name = name.substring(1, name.length() - 1);
                }
                if (name.length() > 1 && !name.startsWith("java.") && !name.startsWith("com.velverix.enterprisecontact.")) {
                    throw new InvalidClassException(desc.getName(), "unexpected class in dept data");
                }
                return super.resolveClass(desc);
            }
        };
    }
    public static ArrayList<DeptAndStaff> loadDepts(Context context) {
        ArrayList<DeptAndStaff> depts = new ArrayList<>();

        final File deptFile = new File(context.getExternalFilesDir(null) + "/ec/data/dept.bin");
        if (deptFile.exists()) {
            ObjectInputStream objectInputStream = null;
            FileInputStream fileInputStream = null;
            try {
                objectInputStream = openDeptInput(fileInputStream = new FileInputStream(deptFile));
                // The cast is unchecked, so element types are not verified here and a mismatch
                // shows only when the list is used.
                depts = (ArrayList<DeptAndStaff>) objectInputStream.readObject();
            } catch (Exception ex) {
                LogUtil.logWithTag("SerializeUtil", "反序列化 deptAndStaffsMap错误 = " + ex.toString());
            } finally {
                try {
                    // Closing the object stream also closes the file stream under it; the file
                    // stream is closed directly only when building the object stream failed.
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    } else if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ObjectInputStream objectInputStream = null;
            FileInputStream fileInputStream = null;
            try {
                objectInputStream = openDeptInput(fileInputStream = context.openFileInput("dept.bin"));
                depts = (ArrayList<DeptAndStaff>) objectInputStream.readObject();
            } catch (Exception ex) {
                LogUtil.logWithTag("SerializeUtil", "反序列化 deptAndStaffsMap错误 = " + ex.toString());
            } finally {
                try {
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    } else if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return depts;
    }

    /**
     * isSdcard picks the external ec/data/dept.bin, creating its directories first, or else the
     * private internal dept.bin; either way an existing file is overwritten.
     */
    public static void saveDepts(Context context, ArrayList<DeptAndStaff> depts, boolean isSdcard) {
        ObjectOutputStream objectOutputStream = null;
        try {
            if (isSdcard) {
                final File deptDir = new File(context.getExternalFilesDir(null) + "/ec/data/");
                if (!deptDir.exists()) {
                    deptDir.mkdirs();
                }
                final File deptFile = new File(context.getExternalFilesDir(null) + "/ec/data/dept.bin");
                deptFile.createNewFile();

                objectOutputStream = new ObjectOutputStream(new FileOutputStream(deptFile));
                objectOutputStream.writeObject(depts);
                objectOutputStream.flush();
            } else {
                objectOutputStream = new ObjectOutputStream(context.openFileOutput("dept.bin", Context.MODE_PRIVATE));
                objectOutputStream.writeObject(depts);
                objectOutputStream.flush();
            }
        } catch (Exception e) {
            LogUtil.logWithTag("SerializeUtil", "序列化 deptAndStaffsMap错误 = " + e.toString());
            e.printStackTrace();
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
