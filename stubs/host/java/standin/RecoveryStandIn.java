/*
 * Stand-in for the device's recovery (android.os.RecoverySystem), which is not rebuilt: it prints
 * the verify and install calls with their file and remembers the last installed package.
 */
package standin;

import android.content.Context;
import android.os.RecoverySystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(RecoverySystem.class)
public class RecoveryStandIn {

    public static volatile File installed;

    @Implementation
    protected static void verifyPackage(File packageFile, RecoverySystem.ProgressListener listener, File deviceCertsZipFile) {
        System.out.println("[recovery] verifyPackage " + packageFile.getAbsolutePath() + " (" + packageFile.length() + " bytes)");
    }

    @Implementation
    protected static void installPackage(Context context, File packageFile) {
        installed = packageFile;
        System.out.println("[recovery] installPackage " + packageFile.getAbsolutePath() + ": the device reboots into recovery");
    }
}
