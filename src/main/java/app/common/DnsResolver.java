/*
 * Resolves names over HTTP against DNS nodes and turns the JSON replies into DnsAnswer records.
 * resolve drives at most two sends: sendQuery opens a GET connection, attaches stored latency and
 * error counts as headers, times the exchange, reads the body through readResponse and fills the
 * caller's DnsResponse. On 401, 500 or status 0, the next URL comes from retryQuery or
 * queryFallback. Shared state sits in DnsCache: the stats map keyed by server, host, query type
 * and a suffix ("c" latency, "se" server errors, "ne" network errors), the requestFailed flag, and
 * node lists whose scores recordFailure and resolve rewrite.
 */
package app.common;

import android.text.TextUtils;

import app.dns.DnsAnswer;
import app.dns.DnsCounters;
import app.dns.DnsRecord;
import app.dns.DnsRecord2;
import app.dns.DnsResponse;

import app.time.Clock;

import app.util.DnsCache;
import app.util.DnsConfig;
import app.util.DnsReporter;

import app.util2.CommonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于 HTTP 的 DNS 查询：请求发送、响应解析、失败统计与节点评分。
 */
    public final class DnsResolver implements Clock {
    /**
     * Lazily built singleton; volatile so the double-checked locking in getInstance never hands
     * out a half-built object.
     */
    public static volatile DnsResolver instance;
    /**
     * Installed on every HTTPS connection opened here; it stays null until getInstance has run
     * once.
     */
    public static volatile DnsHostnameVerifier hostnameVerifier;

    public static DnsResolver getInstance() {
    	if (instance == null) {
            synchronized (DnsResolver.class) {
            	if (instance == null) {
                    // The verifier is published before instance, so any thread that reads a
                    // non-null instance also sees the verifier.
                    DnsResolver resolver = new DnsResolver();
                    DnsHostnameVerifier hv = new DnsHostnameVerifier();
                    hv.host = "dns.alidns.com";
                    hostnameVerifier = hv;
                    instance = resolver;
                }
            }
        }
    return instance;
    }

    // ===== HTTP 调用 =====

    public static HttpURLConnection openPostConnection(String urlStr) {
    // Configures, without connecting, a POST with fixed 5000 ms timeouts and a JSON body type. Any
    // failure during opening or setup is swallowed, so callers can get null or a connection
    // configured only up to the failing step.
    HttpURLConnection connection = null;
    try {
    	connection = (HttpURLConnection) new URL(urlStr).openConnection();
        if (connection != null) {
        	connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Host", "dns.alidns.com");
            if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            https.setHostnameVerifier(hostnameVerifier);
            }
        }
    } catch (Exception | Error error) {
        // ignore
        }
    return connection;
    }

    /**
     * Same setup as the POST variant without the body settings. The connect timeout comes from
     * DnsConfig in seconds, so 3 gives 3000 ms, while the read timeout stays 5000 ms. Failures are
     * swallowed and may yield null.
     */
    public static HttpURLConnection openGetConnection(String urlStr) {
        HttpURLConnection connection = null;
        try {
        	connection = (HttpURLConnection) new URL(urlStr).openConnection();
            if (connection != null) {
            	connection.setRequestMethod("GET");
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(DnsConfig.connectTimeoutSeconds * 1000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Host", "dns.alidns.com");
                if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                https.setHostnameVerifier(hostnameVerifier);
                }
            }
        } catch (Exception | Error error) {
            // ignore
        }
    return connection;
    }

    /**
     * 直接发起 GET 请求：200 返回响应体，其他状态码返回空串，异常返回 null。
     */
    public static String fetch(String urlStr) {
        int responseCode;
        String body;
        try {
            // A null connection fails on connect and is handled like any network error below:
            // requestFailed is set and null is returned.
            HttpURLConnection connection = openGetConnection(urlStr);
            connection.connect();
            responseCode = connection.getResponseCode();
            body = readResponse(connection, responseCode, null);
            DnsCache.requestFailed.set(false);
        } catch (Exception error) {
            DnsCache.requestFailed.set(true);
            return null;
        }
        if (responseCode == 200) {
            return body;
        }
        return "";
    }

    /**
     * Collects the body line by line with a newline after each line, so a one-line reply "ok"
     * returns "ok\n". Any status other than 200 reads the error stream and, when counters are
     * given, bumps errorResponses. Read errors are swallowed and whatever was collected, possibly
     * an empty string, is returned; the finally block closes the reader and disconnects.
     */
    public static String readResponse(HttpURLConnection connection, int responseCode, DnsCounters counters) {
        BufferedReader reader = null;
        StringBuffer response = new StringBuffer();
        try {
            InputStream is = (responseCode != HttpURLConnection.HTTP_OK) ? connection.getErrorStream() : connection.getInputStream();
            if (responseCode != 200 && counters != null) {
                counters.errorResponses.incrementAndGet();
            }
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line).append('\n');
            }
        } catch (Exception | Error e) {
            // ignore
        } finally {
            try {
            	if (reader != null) {
            	reader.close();
            	}
            	connection.disconnect();
            } catch (IOException e) {
            	// ignore
            }
        }
    return response.toString();
    }

    // ===== 解析默认 DNS 响应 =====

    public static DnsAnswer parseResponse(String response, String queryType) throws JSONException {
    // Returns null for a null or empty body; malformed JSON throws JSONException to the caller.
    if (response == null || TextUtils.equals(response, "")) {
    	return null;
    }
    DnsAnswer dnsAnswer = new DnsAnswer();
    JSONObject jsonObject = new JSONObject(response);
    String status = jsonObject.optString("Status");
    // Status "0" is a successful lookup: only Answer entries whose type string equals queryType
    // become records.
    if (TextUtils.equals(status, "0")) {
    if (jsonObject.has("Answer")) {
    JSONArray jsonArray = jsonObject.optJSONArray("Answer");
    if (jsonArray != null) {
    dnsAnswer.records = new DnsRecord[jsonArray.length()];
    ArrayList<DnsRecord> records = new ArrayList<>();
    DnsRecord record2;
    for (int i = 0; i < jsonArray.length(); i++) {
    JSONObject item = jsonArray.getJSONObject(i);
    if (queryType.equals(item.optString("type"))) {
    record2 = new DnsRecord();
    record2.data = item.optString("data");
    int ttl = item.optInt("TTL");
    // TTL is clamped into [minTtl, maxTtl]. With minTtl 60 and maxTtl 3600, a TTL of 10 becomes 60
    // and 7200 becomes 3600; a missing TTL reads as 0 and is clamped the same way.
    if (ttl >= DnsConfig.maxTtl) {
    	ttl = DnsConfig.maxTtl;
    	} else if (ttl <= DnsConfig.minTtl) {
    		ttl = DnsConfig.minTtl;
    		}
            record2.ttl = ttl;
            record2.type = queryType;
            records.add(record2);
            }
        }
    // With no entry of the wanted type, a single data-less record carrying negativeTtl stands in,
    // and the answer is flagged negative.
    if (records.size() == 0) {
    	dnsAnswer.negative = true;
    	record2 = new DnsRecord();
    	record2.ttl = DnsConfig.negativeTtl;
    	record2.type = queryType;
    	records.add(record2);
    	}
    dnsAnswer.records = (DnsRecord[]) records.toArray(new DnsRecord[records.size()]);
    return dnsAnswer;
    }
    return dnsAnswer;
    } else if (jsonObject.has("Authority") && DnsConfig.negativeTtl > 0) {
    JSONArray jsonArray2 = jsonObject.optJSONArray("Authority");

    if (jsonArray2 != null) {
    dnsAnswer.negative = true;
    dnsAnswer.records = new DnsRecord[jsonArray2.length()];
    ArrayList<DnsRecord> records2 = new ArrayList<>();
    for (int i2 = 0; i2 < jsonArray2.length(); i2++) {

    JSONObject item2 = jsonArray2.getJSONObject(i2);
    DnsRecord record6 = new DnsRecord();
    // Type "6" (SOA) entries keep their TTL capped at negativeTtl: with negativeTtl 300, a TTL of
    // 120 stays and 900 becomes 300. Any other type gets 60.
    if ("6".equals(item2.optString("type"))) {
    int ttl2 = item2.optInt("TTL");
    // 负缓存
    if (ttl2 < DnsConfig.negativeTtl) {

            record6.ttl = ttl2;

    } else {

            record6.ttl = DnsConfig.negativeTtl;

          }

     } else {

             record6.ttl = 60;
            }
            record6.type = queryType;
            records2.add(record6);
        }
        dnsAnswer.records = (DnsRecord[])records2.toArray(new DnsRecord[records2.size()]);
        return dnsAnswer;
        }
    }
    } else {
    String string3 = jsonObject.optString("Status");

    // Status "3" (name does not exist) with an Authority section becomes the same negative answer.
    // Any other status returns the answer unpopulated.
    if (TextUtils.equals(string3, "3") && jsonObject.has("Authority") && DnsConfig.negativeTtl > 0) {

    JSONArray jsonArray3 = jsonObject.optJSONArray("Authority");

    if (jsonArray3 != null) {
    dnsAnswer.negative = true;
    dnsAnswer.records = new DnsRecord[jsonArray3.length()];
    ArrayList<DnsRecord> arrayList3 = new ArrayList<>();
    for (int i3 = 0; i3 < jsonArray3.length(); i3++) {
    JSONObject jsonObject3 = jsonArray3.getJSONObject(i3);
    DnsRecord dnsRecord3 = new DnsRecord();
    if ("6".equals(jsonObject3.optString("type"))) {

    	int optInt = jsonObject3.optInt("TTL");

    	// 负缓存
    	if (optInt < DnsConfig.negativeTtl) {

    	dnsRecord3.ttl = optInt;

    } else {

    	dnsRecord3.ttl = DnsConfig.negativeTtl;

    				}

    		} else {
    	dnsRecord3.ttl = 60;
    		}
    	dnsRecord3.type = queryType;
    	arrayList3.add(dnsRecord3);
    		}
    	dnsAnswer.records = (DnsRecord[])arrayList3.toArray((Object[])new DnsRecord[arrayList3.size()]);

    		}

    	}

    	}

    return dnsAnswer;

    }


    /**
     * 401 后取重试地址：
     - "Ts is expired": 时间戳过期，用服务器时间重新生成请求地址
     - "User is unauthorized": 不再重试，返回 null
     - 其他情况：换备用节点
     */
    public static String retryQuery(String oldUrl, String host, String type, DnsResponse resp, int round) {
    // round picks the fallback node, as in queryFallback. A null resp.body or any other failure is
    // caught and gives null, which stops further attempts in resolve.
    String result;
    result = null;

    try {

    String error = resp.body;
    if (error.contains("Ts is expired")) {

    // 用服务器时间重新生成地址
    DnsRecord2 record = DnsCache.fallbackNode(round);

    // On an expired timestamp, the URL is rebuilt for this round's fallback node from
    // resp.serverDate, so the retry carries the server's clock; without a node or address the
    // result stays null.
    if (record != null) {

    String ip = record.address;
    if (DnsUtils.isNonEmpty(ip)) {

    String newResult = DnsCache.buildTimedUrl(host, ip, type, resp.serverDate);
    if (DnsUtils.isNonEmpty(newResult)) {

    result = newResult;

    		}

    		}

    	}

    	} else if (!error.contains("User is unauthorized")) {

    	// Every other 401 body, including an empty one, switches node; only the unauthorized-user
    	// message leaves the result null.
    	result = queryFallback(oldUrl, round);

    		}

    	} catch (Exception | Error error2) {

    	}

    	return result;

    }

    /**
     * 按轮次取备用节点并拼出请求地址
     */
    public static String queryFallback(String baseUrl, int round) {
    // Null when no node exists for this round or its address is empty; otherwise the node address
    // and baseUrl are combined by CommonUtils.appendPathSegments.
    String fallback = null;

    DnsRecord2 node = DnsCache.fallbackNode(round);
    if (node != null) {

    String ip = node.address;
    if (DnsUtils.isNonEmpty(ip)) {

    fallback = CommonUtils.appendPathSegments(ip, baseUrl);

    }

    }

    return fallback;

    }

    /**
     * 记录失败并调整同类节点评分。
     * 当前节点分值加 200 作为惩罚；其他节点分值乘 0.98。
     */
    public static void recordFailure(String ip, String host, String type, DnsRecord2 node, DnsCounters counters) {
    // 记录失败次数
    if (counters != null) {
    // The running count is mirrored into stats under "ne" so the next sendQuery for this server,
    // host and type reports it in a header; sendQuery then resets networkErrors, while
    // totalNetworkErrors keeps growing.
    counters.networkErrors.incrementAndGet();
    counters.totalNetworkErrors.incrementAndGet();

    int ne = counters.networkErrors.intValue();
    String key = CommonUtils.joinKeyFour(ip, host, type, "ne");
    DnsCache.stats.put(key, ne);

    }

    String[] servers = DnsCache.servers;
    // node must be non-null. Its tempType picks the list to rescore ("temp_ipv4", "temp_ipv6" or
    // "temp_host"); any other or empty value leaves tempList null and no score changes.
    String tempType = node.tempType;

    CopyOnWriteArrayList<DnsRecord2> tempList = null;

    try {
    if (DnsUtils.isNonEmpty(tempType)) {

    boolean isIPv4 = TextUtils.equals(tempType, "temp_ipv4");
    if (isIPv4) {

    tempList = DnsCache.ipv4Nodes;

    } else {

        boolean isIPv6 = TextUtils.equals(tempType, "temp_ipv6");
        if (isIPv6) {

        tempList = DnsCache.ipv6Nodes;

        } else {

            boolean byHost = TextUtils.equals(tempType, "temp_host");
            if (byHost) {

            tempList = DnsCache.hostNodes;

    										}

    								}

    					}

    			}

    } catch (Exception | Error error) {

    }

    if (DnsUtils.hasEntries(tempList)) {

    	for (DnsRecord2 candidate : tempList) {

         	if (candidate != null) {

         		float score = candidate.score;
         		// The flag is true for entries with the failing node's address. Example: a failing
         		// node at 150 becomes 350, while a peer at 100 becomes 98.
         		boolean other = TextUtils.equals(candidate.address, node.address);
         		if (other) {

         			candidate.score = score + 200.0F;

         		} else {

         			double penalty = (double)score * 0.98;
         			candidate.score = (float)penalty;

         				}

         		}

         	}

         }

    }

    /**
     * 发请求并填充 DnsResponse 结果。
     */
    public static void sendQuery(String requestUrl, String server, String host, String queryType, DnsRecord2 record, DnsResponse response, DnsCounters counters) {
    // Locks on the server String object, so only calls passing the very same instance run one at a
    // time. response is written only after the whole exchange succeeds; on an exception it keeps
    // its previous values, requestFailed is set and recordFailure adjusts scores, which needs a
    // non-null record.
    synchronized (server) {

    try {

         	HttpURLConnection connection = openGetConnection(requestUrl);

         	// 携带平均延时信息
         	float avgDelay = DnsCache.averageLatency(server, host, queryType);
         	// The average latency goes out in header "c", capped so 7200 is sent as "5000.0", and
         	// is then cleared from stats so each value is reported once.
         	boolean hasDelay = avgDelay > 0.0F;
         	if (hasDelay) {
         	if (avgDelay > 5000.0F) {
         		avgDelay = 5000.0F;
         		}
         	connection.setRequestProperty("c", String.valueOf(avgDelay));
         	DnsCache.clearStat(server, host, queryType, "c");
         	}

         	if (counters != null) {

         	// 携带服务端异常信息
         	int seFailCount;
         	// Reads the server error count that resolve stores under "se"; a missing map, a
         	// missing key or a value that isn't an Integer all count as 0.
         	try {
         		ConcurrentHashMap stats = DnsCache.stats;
         		if (stats != null && stats.size() > 0) {
         			Object value = stats.get(CommonUtils.joinKeyFour(server, host, queryType, "se"));
         			if (value != null) {
         				seFailCount = (Integer) value;
         			} else {
         				seFailCount = 0;
         			}
         		} else {
         			seFailCount = 0;
         		}
         	} catch (Exception | Error error) {
         		seFailCount = 0;
         	}

         	if (seFailCount > 0) {

         	// After reporting, both the stored value and the live counter are reset so the next
         	// header counts only new errors.
         	connection.setRequestProperty("se", String.valueOf(seFailCount));
         	DnsCache.clearStat(server, host, queryType, "se");
         	counters.serverErrors.set(0);

         	}

         	// 携带客户端异常信息
         	int neFailCount;
         	try {
         		ConcurrentHashMap stats = DnsCache.stats;
         		if (stats != null && stats.size() > 0) {
         			Object value = stats.get(CommonUtils.joinKeyFour(server, host, queryType, "ne"));
         			if (value != null) {
         				neFailCount = (Integer) value;
         			} else {
         				neFailCount = 0;
         			}
         		} else {
         			neFailCount = 0;
         		}
         	} catch (Exception | Error error) {
         		neFailCount = 0;
         	}

         	if (neFailCount > 0) {

         		connection.setRequestProperty("ne", String.valueOf(neFailCount));
         		DnsCache.clearStat(server, host, queryType, "ne");
         		counters.networkErrors.set(0);

         		}

         	}

         	// 发送请求并测量延迟
         	long startTime = System.nanoTime();
         	connection.connect();

         	int statusCode = connection.getResponseCode();
         	long endTime = System.nanoTime();

         	// 通信正常，重置异常标记
         	DnsCache.requestFailed.set(false);

         	// 读响应并清理资源
         	String body = readResponse(connection, statusCode, counters);
         	// Nanoseconds become whole milliseconds by truncation: 12,345,678 ns gives 12 ms,
         	// covering connect and status line but not the body read.
         	long delayMs = (endTime - startTime) / 1000000L;
         	long serverTime = connection.getDate();

         	// 记录 S 与 Cv 响应头
         	String signature = connection.getHeaderField("S");
         	boolean hasSignature = !(TextUtils.isEmpty(signature) || TextUtils.equals("", signature));

         	if (hasSignature) {

         		DnsCache.signature = signature;
         			}

         			String versionText = connection.getHeaderField("Cv");
         			boolean hasVersion = !(TextUtils.isEmpty(versionText) || TextUtils.equals("", versionText));

         			if (hasVersion) {

         				// A non-numeric Cv value throws NumberFormatException, which lands in the
         				// catch below like a network failure and leaves response unfilled.
         				long cv = Long.parseLong(versionText);
         				DnsCache.remoteVersion = cv;

         				// Resync happens only when a local version is known (non-zero) and the
         				// server's is newer: local 5 with remote 7 resyncs, local 0 never does.
         				// Otherwise lastSyncTime takes a nanoTime reading, not wall-clock time.
         				boolean needResync = DnsCache.localVersion != 0L && DnsCache.remoteVersion > DnsCache.localVersion;

         				if (needResync) {

         					DnsCache.resync();

         				} else {

         					long now = System.nanoTime();
         					DnsCache.lastSyncTime = now;

         				}

         			}

         			connection.getDate();
         			response.latency = delayMs;
         			response.statusCode = statusCode;
         			response.serverDate = serverTime;
         			response.body = body;

         			} catch (Exception error) {

         				// 通信失败，标记异常
         				DnsCache.requestFailed.set(true);

         				recordFailure(server, host, queryType, record, counters);

         				String errorType = DnsConfig.tag;
         			}

         	}    }

    /**
     * 发起查询，按状态码决定是否换地址重试（最多两轮）。
     */
     public DnsResponse resolve(String originalUrl, DnsRecord2 node, String host, String queryType, DnsResponse resp) {
     // The same resp object is passed to every send and overwritten each time; node supplies the
     // server address and the score that a 200 updates. Returns null for an empty URL or host.
     String currentUrl = null;
     String tailPath = null;
     String ns = null;
     DnsCounters counters = null;
     int status = 0;

     if(!DnsUtils.isNonEmpty(originalUrl) || !DnsUtils.isNonEmpty(host)) {

    	 return null;

     	}

     currentUrl = originalUrl;

     DnsResponse lastResp = null;

     for (int attempt = 0; attempt <= 1; attempt++) {

         	try {

         		// A retry or fallback that found no URL ends with null, dropping the earlier
         		// failed response.
         		if (currentUrl == null) {

         			return null;

         				}

         			counters = resp.counters;
         			ns = node.address;
         			tailPath = host;

         			getInstance().sendQuery(currentUrl, ns, tailPath, queryType, node, resp, counters);
         			lastResp = resp;

         			// Without counters no status is examined and currentUrl is unchanged, so the
         			// same URL is sent again on the second pass and resp is returned.
         			if (counters != null) {

         			status = resp.statusCode;
         			DnsReporter.report(resp, status);

         			if (status > 0) {
         		        statusDispatch:
         				{
         			         switch (status) {

         			         	case 200: {

         			         		// 记录最新延时
       			             		String latencyKey = CommonUtils.joinKeyFour(ns, tailPath, queryType, "c");
       			             		float delay = resp.latency;
       			             		DnsCache.stats.put(latencyKey, delay);

       			             		// 延时加入评分
       			             		try {

       			             			double score = node.score * 0.7 + delay * 0.3;
       			             			node.score = (float)score;

       			             		} catch (Exception | Error error) {
       			             			// ignore
       			             			}

         			             		DnsCache.clearStat(ns, tailPath, queryType, "ne");
         			             		return resp;

         			             		}

         			             	case 401: {

         			             		// retryQuery gets this attempt's index as its round; on
         			             		// the last attempt the new URL goes unused and the 401
         			             		// response is returned.
         			             		String seKey = CommonUtils.joinKeyFour(ns, tailPath, queryType, "se");
         			             		counters.serverErrors.incrementAndGet();

         			             		int seCount = counters.serverErrors.intValue();
         			             		DnsCache.stats.put(seKey, seCount);

         			             		// 尝试立即重试
         			             		String retryUrl = retryQuery(currentUrl, tailPath, queryType, resp, attempt);
         			             		currentUrl = retryUrl;
         			             		break statusDispatch;

         			             		}

         			             	case 500: {

         			             		String seKey = CommonUtils.joinKeyFour(ns, tailPath, queryType, "se");

         			             		counters.serverErrors.incrementAndGet();
         			             		DnsCache.stats.put(seKey, counters.serverErrors.intValue());

         			             		// 按本轮次选择节点
         			             		String fallbackUrl = queryFallback(currentUrl, attempt);
         			             		currentUrl = fallbackUrl;
         			             		break statusDispatch;

         			             		}

         			             	default: {

         			             		// 其他异常
         			             		counters.serverErrors.incrementAndGet();
         			             		// Any other positive status, such as 404, is counted and
         			             		// returned without a retry.
         			             		String key = CommonUtils.joinKeyFour(ns, tailPath, queryType, "se");

         			             		long errorCount = counters.serverErrors.longValue();
         			             		DnsCache.stats.put(key, errorCount);

         			             		return resp;

         			             				}

         			             			}

         				}

         				} else if (status == 0) {

         			// 状态码为 0，换备用地址重试
         			String neUrl = queryFallback(currentUrl, attempt);
         			// Status 0 remains when sendQuery's request failed before any status was
         			// stored in resp; the next attempt goes to this round's fallback node.
         			currentUrl = neUrl;

         			}

         			}

         				} catch (Exception | Error err) {

                             // 异常忽略
                              return lastResp;

                              }

         				}

         			// After two attempts the last response is returned, even when it carries a
         			// 401, 500 or 0 status.
         			return lastResp;

         				}

    @Override
    public long now() {
        return System.currentTimeMillis();
    }

            }
