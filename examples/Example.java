import com.valmeren.util.Base64;
import com.valmeren.util.MRUCache;
import com.valmeren.util.UserProfile;

/**
 * A short use of the library: an LRU cache, Base64 and a password encrypted for one user.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // With room for two, reading "one" makes it the most recent, so putting "three" evicts
        // "two".
        MRUCache cache = new MRUCache(2);
        cache.put("one", "1");
        cache.put("two", "2");
        cache.get("one");
        cache.put("three", "3");
        System.out.println("cache after evicting the least recently used: " + cache);

        System.out.println("Base64 of héllo: " + Base64.encodeToStr("héllo"));

        // Reading back needs the same user name that the password was stored under.
        String stored = UserProfile.encryptAndEncode("alice", "s3cret");
        System.out.println("alice's password, stored: " + stored);
        System.out.println("and read back: " + UserProfile.decodeAndDecrypt("alice", stored));
    }
}
