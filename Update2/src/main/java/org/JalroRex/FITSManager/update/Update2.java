/*
 * Updates plugin jars from a staging copy. It lists every jar in ./updatetmp/plugins/ whose whole
 * name fits either pattern, then replaces the same-named file under ./plugins/ with the staged
 * one. Each replacement deletes the old file and renames the staged file into place, and a dialog
 * reports any file that still fails.
 */
package org.JalroRex.FITSManager.update;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

public class Update2 {
    public static void main(String[] argv) {
        // Update jars are handled in a second pass, after all FITSManager jars have been replaced.
        ArrayList<File> al = filePattern(new File("./updatetmp/plugins/"), Pattern.compile("FITSManager_.*.jar"));
        for(File f : al) {
            deleteFile("./plugins/" +f.getName());
        }
        al = filePattern(new File("./updatetmp/plugins/"), Pattern.compile("Update_.*.jar"));
        for(File f : al) {
            deleteFile("./plugins/" +f.getName());
        }
    }

    private static ArrayList<File> filePattern(File folder, Pattern pattern) {
        FileSystemView fileSystemView = FileSystemView.getFileSystemView();
        // Passing true hides hidden files, so staged jars that are hidden are never picked up.
        File[] files = fileSystemView.getFiles(folder, true);
        ArrayList<File> list = new ArrayList<>();

        // A missing or empty staging folder gives an empty list, so main then does nothing.
        if (files == null || files.length <= 0) {
            return list;
        }

        for (File file : files) {
            // matches() must cover the whole file name, not just part of it.
            Matcher fMatcher = pattern.matcher(file.getName());
            if (fMatcher.matches()) {
                list.add(file);
            }
        }

        return list;
    }

    /**
     * 対象ファイルを削除し、updatetmp以下にある同名のtmpFileで置き換える。
     * 削除できない場合は100ms間隔で最大30回再試行し、失敗したらダイアログを表示する。
     * @param fileName 置き換え対象のファイルパス（updatetmpからの相対パスとしても使われる）
     */
    private static void deleteFile(String fileName) {
        // For example, "./plugins/FITSManager_x.jar" maps to
        // "./updatetmp/./plugins/FITSManager_x.jar".
        File tmpFile = new File("./updatetmp/" + fileName);
        if(! tmpFile.exists()) return;
        File targetFile = new File(fileName);
        int retryCount = 30;
        do{
            // A target that is not there yet counts as deleted, so a new jar is moved in too. A
            // failed move is retried like a failed delete, and then reported.
            boolean deletable = !targetFile.exists() || targetFile.delete();
            if(deletable && tmpFile.renameTo(new File(fileName))) {
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {e.printStackTrace();}
        }while(--retryCount != 0);

        JOptionPane.showMessageDialog(null, "Update " + "\"" + targetFile.getAbsolutePath() + "\"" + " Failed!");
    }
}
