// Stand-in for Facebook's data: the account and its friends, read from stubs/data/facebook.tsv.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Account and friends come from the tab-separated file in system property standin.data, not
 * Facebook; lines under four fields are skipped.
 */
public class FacebookData {
    public final String[] account;
    public final List<String[]> friends;

    private FacebookData(String[] account, List<String[]> friends) {
        this.account = account;
        this.friends = friends;
    }

    public static FacebookData load() {
        String path = System.getProperty("standin.data", "stubs/data/facebook.tsv");
        String[] account = null;
        List<String[]> friends = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                if (f.length < 4) continue;
                if (f[0].equals("account")) account = new String[] {f[1], f[2], f[3]};
                else if (f[0].equals("friend")) friends.add(new String[] {f[1], f[2], f[3]});
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + path, e);
        }
        return new FacebookData(account, friends);
    }
}
