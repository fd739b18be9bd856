/*
 * Fetches an IPTV channel list, an EPG address and init fields from a backend and turns the M3U
 * playlists into a "name,url" text list with "group,#genre#" header lines. Each backend reply is
 * decoded by decEnvelope, and every request goes through httpGetSmart, which fails over between
 * BASE and the two backups and stores the working base in shared preferences. getSourceTxt merges
 * every configured playlist, resolves "/api/app/resolve/" entries in parallel and caches the
 * result for five minutes; when that yields nothing it falls back to getFallbackTxt. All state is
 * static and volatile, shared by every caller.
 */
package setting;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge to the backend.
 *
 * Content responses are wrapped in an obfuscation envelope:
 *   envelope = headD + base64(AES-128-CBC ciphertext) + headS
 * where key = SHA-256(headD)[:16], IV = SHA-256(headS)[:16], PKCS7 padding.
 * All requests carry X-Client-Android-Id = ANDROID_ID.
 */
public final class BackendBridge {
    private BackendBridge() {}

    /**
     * 5 * 60 * 1000 = 300000 ms, the lifetime of cachedTxt in getSourceTxt.
     */
    private static final long CACHE_MS = 5 * 60 * 1000;
    /** Sent as X-Client-Version; read from the package on the first request. */
    public static String CLIENT_VER;
    /** Primary and backup backend hosts. */
    public static String BASE = "http://203.0.113.10:1907";
    public static String BAK1 = "http://203.0.113.11:1907";
    /**
     * A backup that is empty or does not start with "http" fails usable() and is skipped by
     * isOurs, swapTo and the failover in httpGetSmart.
     */
    public static String BAK2 = "";
    /** Runtime-active base (one of BASE/BAK1/BAK2). */
    private static volatile String CUR;
    /**
     * Written by both getSourceTxt and getFallbackTxt, so a fallback list is also served from
     * cache for five minutes.
     */
    private static volatile String cachedTxt = null;
    private static volatile long cachedAt = 0;

    /**
     * Reads configs.epgSourceCurrent.url from the decoded config. A missing url throws
     * IllegalStateException, because the throw sits outside the try block. Any exception inside
     * the try returns epgUrlCache whatever its age, which is null if nothing was ever cached.
     */
    public static String fetchEpgUrl(Context ctx) {
        // 缓存：10分钟内直接返回，避免每次都拉 config
        String hit = epgUrlCache;
        if (hit != null && System.currentTimeMillis() - epgUrlCacheTs < 10 * 60 * 1000) return hit;
        try {
            String deviceId = getDeviceId(ctx);
            String enc = httpGetSmart(BASE + "/api/app/config", deviceId);
            JSONObject cfg = new JSONObject(decEnvelope(enc));
            JSONObject configs = cfg.optJSONObject("configs");
            if (configs != null) {
                JSONObject ep = configs.optJSONObject("epgSourceCurrent");
                if (ep != null) {
                    String url = ep.optString("url", null);
                    if (url != null && url.length() > 0) {
                        // A gzip XML source is swapped for the backend's own per-channel template,
                        // whose {name} and {date} placeholders are filled in by the caller.
                        if (url.contains("epg.xml.gz")) url = currentBase() + "/epg/index.php?ch={name}&date={date}";
                        epgUrlCache = url; epgUrlCacheTs = System.currentTimeMillis();
                        return url;
                    }
                }
            }
        } catch (Throwable t) {
            return epgUrlCache;
        }
        throw new IllegalStateException("no epgSourceCurrent");
    }
    /** EPG 地址缓存及其写入时间。 */
    private static volatile String epgUrlCache = null;
    private static volatile long epgUrlCacheTs = 0;

    /**
     * The case-insensitive regex keeps "CCTV" plus a one- or two-digit number with an optional
     * "+", or 4K/8K, and drops the dash and the rest. For example, "CCTV-5+ Sports" gives
     * "CCTV5+", and "cctv-8k" gives "CCTV8k", because group 1 keeps its case. Names that do not
     * match come back trimmed, and null gives "".
     */
    public static String logoName(String name) {
        if (name == null) return "";
        String n = name.trim();
        java.util.regex.Matcher mReg = java.util.regex.Pattern.compile("(?i)^CCTV-?(\\d{1,2}\\+?|[48]K)").matcher(n);
        if (mReg.find()) return "CCTV" + mReg.group(1);
        return n;
    }

    /**
     * ensureCur runs first, so a base stored by an earlier session is used before any request is
     * made.
     */
    public static String currentBase() { ensureCur(); String r = CUR; if (r != null) return r; return BASE; }
    public static String logoPrefix() { return currentBase() + "/api/app/logo?name="; }
    public static String epgFallback() { return currentBase() + "/epg.php"; }

    /**
     * Requests and decodes the init reply on every call, with no cache. Any failure, or a missing
     * key, gives null.
     */
    public static String getInitField(Context ctx, String key) {
        try {
            final String deviceId = getDeviceId(ctx);
            String enc = httpGetSmart(BASE + "/api/app/init", deviceId);
            JSONObject j = new JSONObject(decEnvelope(enc));
            return j.optString(key, null);
        } catch (Throwable t) { return null; }
    }

    private static String getDeviceId(Context ctx) {
        try {
            // Any failure, or a null or empty id, falls back to the fixed "unknown-device" value.
            String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            return (id != null && id.length() > 0) ? id : "unknown-device";
        } catch (Throwable t) { return "unknown-device"; }
    }

    /**
     * Returns only the first entry's url. Unlike fetchM3uUrlList, it throws IllegalStateException
     * when configs or the list is missing or empty.
     */
    private static String fetchM3uUrl(String deviceId) throws Exception {
        String enc = httpGetSmart(BASE + "/api/app/config", deviceId);
        JSONObject cfg = new JSONObject(decEnvelope(enc));
        JSONObject configs = cfg.optJSONObject("configs");
        if (configs == null) throw new IllegalStateException("no configs");
        Object list = configs.opt("iptvSourceList");
        JSONArray arr = null;
        // The server may send iptvSourceList either as an object holding a "value" array or as a
        // bare array. Any other shape leaves arr null.
        if (list instanceof JSONObject) arr = ((JSONObject) list).optJSONArray("value");
        else if (list instanceof JSONArray) arr = (JSONArray) list;
        if (arr == null || arr.length() == 0) throw new IllegalStateException("no iptvSourceList");
        String url = arr.getJSONObject(0).optString("url", null);
        if (url == null || url.length() == 0) throw new IllegalStateException("no iptvSourceList");
        return url;
    }

    // ---- obfuscation envelope ----
    // envelope layout:  headD(10) + base64( AES-128-CBC(PKCS7, key, iv) ) + headS(8)
    static String decEnvelope(String s) throws Exception {
        // More than 18 characters guarantees a non-empty payload. For a 30-character string, headD
        // is chars 0–9, payload is chars 10–21 and headS is chars 22–29.
        if (s == null || s.length() <= 18) throw new IllegalStateException("bad envelope");
        String headD = s.substring(0, 10);
        String headS = s.substring(s.length() - 8);
        String payload = s.substring(10, s.length() - 8);
        byte[] key = sha16(headD);
        byte[] iv = sha16(headS);
        // Java's PKCS5Padding name covers the PKCS7 padding used for AES blocks. A wrong key or
        // IV, or corrupt data, makes doFinal throw.
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] plain = c.doFinal(Base64.decode(payload, Base64.DEFAULT));
        return new String(plain, Charset.forName("UTF-8"));
    }

    private static byte[] sha16(String s) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] d = md.digest(s.getBytes(Charset.forName("UTF-8")));
        // Keeps the first 16 of the 32 SHA-256 bytes, which is the size of an AES-128 key and of
        // the CBC IV.
        return Arrays.copyOf(d, 16);
    }

    /**
     * Makes a single GET with a 4 s connect timeout and a 15 s read timeout, and sends the device
     * id, device name, app name, version and a fixed User-Agent. It returns the trimmed body, or
     * throws with the status and the body when the status is 400 or higher.
     */
    private static String httpGet(String url, String deviceId) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("X-Client-Android-Id", deviceId);
            // HTTP 头只能是 ASCII：设备名含非 ASCII 字符时整体做 URL 编码。
            String devName = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
            for (int i = 0; i < devName.length(); i++) {
                // One character above 127 is enough to URL-encode the whole name, and the loop
                // stops there.
                if (devName.charAt(i) > 127) { devName = java.net.URLEncoder.encode(devName, "UTF-8"); break; }
            }
            conn.setRequestProperty("X-Client-Device-Name", devName);
            conn.setRequestProperty("X-Client-App-Name", "%E5%A4%A9%E7%BF%BC%E9%AB%98%E6%B8%85"); // URL-encoded (HTTP header ASCII-only)
            // Filled on first use and then kept for every later request. If the package lookup
            // fails, "1.0.0" is used instead.
            if (CLIENT_VER == null) {
                try {
                    android.app.Application app = android.app.ActivityThread.currentApplication();
                    String pn = app.getPackageName();
                    CLIENT_VER = app.getPackageManager().getPackageInfo(pn, 0).versionName;
                } catch (Throwable t) { CLIENT_VER = "1.0.0"; }
            }
            conn.setRequestProperty("X-Client-Version", CLIENT_VER);
            conn.setRequestProperty("User-Agent", "okhttp/3.12.1");
            int code = conn.getResponseCode();
            // Statuses of 400 and up are read from the error stream so their body can go into the
            // exception message. A null stream throws with the status alone.
            java.io.InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (is == null) throw new IllegalStateException("http " + code);
            BufferedReader r = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) sb.append(line).append('\n');
            r.close();
            if (code >= 400) throw new IllegalStateException("http " + code + ": " + sb);
            return sb.toString().trim();
        } finally { conn.disconnect(); }
    }

    /**
     * 先走当前生效线路，失败后依次尝试主域名、备用域名，并缓存当前生效线路。
     * 全部失败 → 向上抛出首次请求的异常。非我方 URL 直接请求。
     */
    private static volatile long PROBE;
    /**
     * URLs that do not start with one of our bases are fetched directly. For our own URLs, the
     * path is moved onto the active base; on failure BASE, BAK1 and BAK2 are tried in that order,
     * skipping the one just tried. The first base that works becomes CUR and is saved.
     */
    private static String httpGetSmart(String url, String deviceId) throws Exception {
        if (!isOurs(url)) return httpGet(url, deviceId);
        ensureCur();
        long now = System.currentTimeMillis();
        // 已切备用生效：每 30 分钟探测一次主域名，恢复后切回。
        if (CUR != null && !CUR.equals(BASE) && now - PROBE > 30 * 60 * 1000) {
            PROBE = now;
            try { String r = httpGet(swapTo(url, BASE), deviceId); CUR = BASE; persistCur(BASE); return r; }
            catch (Exception ignore) { /* 主域名仍未恢复，继续走备用 */ }
        }
        String cur = CUR != null ? CUR : BASE;
        try { return httpGet(swapTo(url, cur), deviceId); } catch (Exception e) {
            if (!cur.equals(BASE)) { try { String r = httpGet(swapTo(url, BASE), deviceId); CUR = BASE; persistCur(BASE); return r; } catch (Exception ignore) {} }
            if (usable(BAK1) && !cur.equals(BAK1)) { try { String r = httpGet(swapTo(url, BAK1), deviceId); CUR = BAK1; persistCur(BAK1); return r; } catch (Exception ignore) {} }
            if (usable(BAK2) && !cur.equals(BAK2)) { try { String r = httpGet(swapTo(url, BAK2), deviceId); CUR = BAK2; persistCur(BAK2); return r; } catch (Exception ignore) {} }
            // Rethrows the error from the active base rather than from a later fallback. For
            // example, with CUR = BAK1, BASE and BAK2 are tried and BAK1's error is thrown.
            throw e;
        }
    }

    /** URL 是否归我方（决定是否参与多域名切换）。 */
    static boolean isOurs(String u) {
        if (u.startsWith(BASE)) return true;
        if (usable(BAK1) && u.startsWith(BAK1)) return true;
        if (usable(BAK2) && u.startsWith(BAK2)) return true;
        return false;
    }
    private static boolean usable(String s) { return s != null && s.length() > 0 && s.startsWith("http"); }
    /**
     * Moves the path onto another base. For example, BASE + "/api/app/config" with base = BAK1
     * gives BAK1 + "/api/app/config". BASE is checked first, and a URL matching no base is
     * returned unchanged.
     */
    static String swapTo(String u, String base) {
        String path;
        if (u.startsWith(BASE)) path = u.substring(BASE.length());
        else if (usable(BAK1) && u.startsWith(BAK1)) path = u.substring(BAK1.length());
        else if (usable(BAK2) && u.startsWith(BAK2)) path = u.substring(BAK2.length());
        else return u;
        return base + path;
    }
    /**
     * An unusable stored value leaves CUR null, so preferences are read again on the next call.
     */
    private static void ensureCur() { if (CUR == null) { String s = loadCur(); if (usable(s)) CUR = s; } }
    /**
     * Reads the "cur_base" key from the "tyboot" preferences, where mode 0 is private. A missing
     * application or any error gives null.
     */
    private static String loadCur() { try { android.app.Application a = android.app.ActivityThread.currentApplication(); return a == null ? null : a.getSharedPreferences("tyboot", 0).getString("cur_base", null); } catch (Throwable t) { return null; } }
    /**
     * apply() writes to disk asynchronously, and errors are swallowed, so failover works even
     * without a stored value.
     */
    private static void persistCur(String b) { try { android.app.Application a = android.app.ActivityThread.currentApplication(); if (a != null) a.getSharedPreferences("tyboot", 0).edit().putString("cur_base", b).apply(); } catch (Throwable t) {} }

    /** M3U -> ipTV TXT. */
    static String m3uToTxt(String m3u) {
        if (m3u == null) return null;
        StringBuilder out = new StringBuilder();
        java.util.Set<String> seenGroups = new HashSet<String>();
        String currentGroup = null, nameFromExtinf = null;
        boolean haveExtinf = false;
        for (String rawLine : m3u.replace("\r", "").split("\n")) {
            String line = rawLine.trim();
            if (line.startsWith("#EXTINF")) {
                String g = null;
                int gi = line.indexOf("group-title=\"");
                if (gi >= 0) {
                    // 13 is the length of group-title=" so s points at the first character of the
                    // value.
                    int s = gi + 13;
                    int e = line.indexOf('"', s);
                    // If there is no closing quote, indexOf returns -1 and e > gi fails, so the
                    // default group is used.
                    if (e > gi) g = line.substring(s, e);
                }
                if (g == null || g.length() == 0) g = "\u9ed8\u8ba4\u5206\u7ec4";
                currentGroup = g;
                int c = line.lastIndexOf(',');
                // The display name is the text after the last comma. A line without a comma falls
                // back to the whole line.
                nameFromExtinf = c >= 0 ? line.substring(c + 1).trim() : line.trim();
                haveExtinf = true;
            } else if (line.length() > 0 && !line.startsWith("#")) {
                // A URL line with no #EXTINF before it is skipped.
                if (haveExtinf || nameFromExtinf != null) {
                    emit(out, seenGroups, currentGroup, nameFromExtinf, line);
                }
                // State is cleared after each URL, so one #EXTINF pairs with one URL only.
                currentGroup = null; nameFromExtinf = null; haveExtinf = false;
            }
        }
        return out.toString();
    }

    /**
     * Pre-resolve every "/api/app/resolve/" entry to its real stream URL.
     * On failure the resolve URL is kept.
     */
    static String expandResolve(String txt, final String devId) {
        final String[] lines = txt.split("\n");
        final String[] result = new String[lines.length];
        final java.util.concurrent.atomic.AtomicInteger pending = new java.util.concurrent.atomic.AtomicInteger(0);
        final java.util.concurrent.atomic.AtomicInteger total = new java.util.concurrent.atomic.AtomicInteger(0);
        final java.util.concurrent.atomic.AtomicInteger okcnt = new java.util.concurrent.atomic.AtomicInteger(0);
        java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(6);
        for (int i = 0; i < lines.length; i++) {
            final int idx = i;
            String line = lines[i];
            // The original line is the default, so a failed or timed-out lookup leaves the resolve
            // URL in place.
            result[idx] = line;
            int c = line.indexOf(',');
            if (c < 0) continue;
            final String name = line.substring(0, c);
            final String url = line.substring(c + 1).trim();
            if (url.contains("/api/app/resolve/")) {
                total.incrementAndGet();
                pending.incrementAndGet();
                pool.submit(new Runnable() {
                    public void run() {
                        try {
                            String real = resolveRealUrl(url, devId);
                            // A reply of five characters or fewer counts as a failed lookup.
                            if (real != null && real.length() > 5) { okcnt.incrementAndGet(); result[idx] = name + "," + real; }
                            else Log.e("BackendBridge", "resolve null for " + url);
                        } catch (Throwable t) {
                            Log.e("BackendBridge", "resolve FAILED for " + url, t);
                        } finally { pending.decrementAndGet(); }
                    }
                });
            }
        }
        pool.shutdown();
        // The wait is capped at 60 s. Tasks still running then do not block the return, and their
        // slots keep the original line.
        try { pool.awaitTermination(60, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        Log.e("BackendBridge", "expandResolve: lines=" + lines.length + " found=" + total.get() + " ok=" + okcnt.get());
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty strings, so each kept line, blank ones included, ends with
        // exactly one '\n'.
        for (String s : result) sb.append(s).append('\n');
        return sb.toString();
    }

    /** /api/app/resolve/<token> -> real url (with "|ua=" suffix when a ua is given). null when no url. */
    static String resolveRealUrl(String resolveUrl, String deviceId) throws Exception {
        String enc = httpGetSmart(resolveUrl, deviceId);
        JSONObject j = new JSONObject(decEnvelope(enc));
        String real = j.optString("url", null);
        if (real == null || real.length() < 5) return null;
        String ua = j.optString("ua", null);
        // A literal "null" string counts as no ua, just like an empty one.
        if (ua != null && ua.length() > 0 && !"null".equals(ua)) {
            return real + "|ua=" + ua;
        }
        return real;
    }

    private static void emit(StringBuilder out, java.util.Set<String> seen, String group, String name, String url) {
        // Skips the entry if the group, name or URL is null, or the name is empty.
        if (group == null || name == null || url == null || name.length() == 0) return;
        // Commas in the group and name become spaces, because a comma separates the fields of each
        // output line.
        String g = group.replace(',', ' ');
        String n = name.replace(',', ' ').trim();
        String u = url.trim();
        // A group header is written only the first time its group appears in this output.
        if (!seen.contains(g)) { seen.add(g); out.append(g).append(",#genre#\n"); }
        // resolve 地址未带 playbackbegin 时补上 playbackbegin/playbackend 参数。
        if (u.contains("/api/app/resolve/") && !u.contains("playbackbegin="))
            u = u + (u.contains("?") ? "&" : "?") + "playbackbegin=1&playbackend=9999999999";
        out.append(n).append(',').append(u).append('\n');
    }

    /** Persist default url from server (used as offline fallback). */
    private static void cacheUrl(Context ctx, String url) {
        // Stores the bootstrap url that getFallbackTxt reads back when the bootstrap request
        // fails.
        try { ctx.getSharedPreferences("tyboot", 0).edit().putString("default_url", url).apply(); } catch (Throwable t) {}
    }

    private static String readCachedUrl(Context ctx) {
        try {
            String u = ctx.getSharedPreferences("tyboot", 0).getString("default_url", null);
            // A stored value of 10 characters or fewer is treated as absent.
            return (u != null && u.length() > 10) ? u : null;
        } catch (Throwable t) { return null; }
    }

    /** Backend source. Returns ipTV TXT or null. */
    public static String getSourceTxt(Context ctx) {
        long now = System.currentTimeMillis();
        if (cachedTxt != null && now - cachedAt < CACHE_MS) return cachedTxt;
        try {
            final String deviceId = getDeviceId(ctx);
            final java.util.List<String> urls = fetchM3uUrlList(deviceId);
            final StringBuilder combined = new StringBuilder();
            final java.util.Set<String> seen = new HashSet<String>();
            for (int i = 0, n = urls.size(); i < n; i++) {
                try {
                    final String u = urls.get(i);
                    if (u == null || u.length() <= 0 || seen.contains(u)) continue;
                    seen.add(u);
                    final String part = m3uToTxt(httpGetSmart(u, deviceId));
                    if (part != null && part.length() >= 10) {
                        combined.append(part).append("\n");
                    }
                } catch (Exception ignore) {}
            }
            String out = combined.toString();
            if (out != null && out.length() >= 10) {
                Log.e("BackendBridge", "combined remote len=" + out.length());
                out = expandResolve(out, deviceId);
                if (out != null && out.length() >= 10) {
                    cachedTxt = out;
                    // Uses the time captured at entry, so the slow fetch time counts against the
                    // five minutes.
                    cachedAt = now;
                    return out;
                }
            }
        } catch (Throwable t) {
            Log.e("BackendBridge", "getSourceTxt FAILED", t);
        }
        return getFallbackTxt(ctx, null);
    }

    /**
     * Unlike fetchM3uUrl, missing configs or list give an empty list, and entries that are not
     * objects or lack a url are skipped.
     */
    private static java.util.List<String> fetchM3uUrlList(String deviceId) throws Exception {
        String enc = httpGetSmart(BASE + "/api/app/config", deviceId);
        JSONObject cfg = new JSONObject(decEnvelope(enc));
        JSONObject configs = cfg.optJSONObject("configs");
        java.util.List<String> out = new java.util.ArrayList<String>();
        if (configs == null) return out;
        Object list = configs.opt("iptvSourceList");
        JSONArray arr = null;
        if (list instanceof JSONObject) arr = ((JSONObject) list).optJSONArray("value");
        else if (list instanceof JSONArray) arr = (JSONArray) list;
        if (arr == null) return out;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            String u = o.optString("url", null);
            if (u != null && u.length() > 0) out.add(u);
        }
        return out;
    }

    /** Offline fallback: bootstrap url → cached url → builtin url. Returns ipTV TXT or null. */
    private static String getFallbackTxt(Context ctx, String devId) {
        String deviceId = devId != null ? devId : getDeviceId(ctx);
        String url = null;
        boolean answered = false;
        // 1) fresh bootstrap
        try {
            String reply = httpGetSmart(BASE + "/tyboot.php", deviceId);
            JSONObject j = new JSONObject(reply);
            // Set only after the reply parses, so a network or parse failure leads to the cached
            // url.
            answered = true;
            // An online value other than 1, or a url of 10 characters or fewer, leaves url null,
            // and step 3 then returns null.
            if (j.optInt("online") == 1) {
                String u = j.optString("url", null);
                if (u != null && u.length() > 10) {
                    url = u;
                    Log.e("TYBOOT", "bootstrap ok url len=" + u.length());
                    cacheUrl(ctx, u);
                }
            }
        } catch (Exception e) {
            Log.e("TYBOOT", "bootstrap failed", e);
        }
        // 2) cached url when bootstrap could not be reached
        if (!answered) {
            url = readCachedUrl(ctx);
            if (url != null) Log.e("TYBOOT", "bootstrap using cached url");
        }
        // 3) backend answered without a usable url: skip fallback
        if (answered && url == null) {
            Log.e("TYBOOT", "bootstrap says default offline, no fallback");
            return null;
        }
        // 4) builtin default
        if (url == null) {
            // Used only when the bootstrap was unreachable and no cached url exists.
            url = BASE + "/epg/index.php?type=m3u&token=YOUR_TOKEN";
            Log.e("TYBOOT", "bootstrap using builtin url");
        }
        try {
            String txt = m3uToTxt(httpGetSmart(url, deviceId));
            if (txt != null && txt.length() >= 10) {
                txt = expandResolve(txt, deviceId);
            }
            // As in getSourceTxt, text under 10 characters counts as no list, and null is
            // returned.
            if (txt != null && txt.length() >= 10) {
                Log.e("TYBOOT", "FALLBACK ok len=" + txt.length());
                cachedTxt = txt;
                cachedAt = System.currentTimeMillis();
                return txt;
            }
        } catch (Exception e) {
            Log.e("TYBOOT", "FALLBACK failed", e);
        }
        return null;
    }
}
