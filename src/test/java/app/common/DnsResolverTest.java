/*
 * Checks how DnsResolver.parseResponse turns a JSON resolver reply and an asked type into a
 * DnsAnswer: which records it keeps, how it bounds their TTLs and when it marks the answer
 * negative.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.dns.DnsAnswer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DnsResolverTest {
    @Test
    public void answersOfTheAskedTypeAreCachedWithinTheTtlBounds() throws Exception {
        // Asked for type 1, the type 5 record is dropped, a TTL of 30 is raised to 60 and a TTL of
        // 7200 is cut to 3600.
        DnsAnswer answer = DnsResolver.parseResponse("{\"Status\":0,\"Answer\":["
                + "{\"name\":\"api.example\",\"type\":5,\"TTL\":100,\"data\":\"cdn.example\"},"
                + "{\"name\":\"cdn.example\",\"type\":1,\"TTL\":30,\"data\":\"192.0.2.1\"},"
                + "{\"name\":\"cdn.example\",\"type\":1,\"TTL\":7200,\"data\":\"192.0.2.2\"}]}", "1");
        assertFalse(answer.negative);
        assertEquals(2, answer.records.length);
        assertEquals("192.0.2.1", answer.records[0].data);
        assertEquals(60, answer.records[0].ttl);
        assertEquals(3600, answer.records[1].ttl);
        // Empty reply text gives null rather than an answer.
        assertNull(DnsResolver.parseResponse("", "1"));
    }

    @Test
    public void aNameWithoutRecordsIsCachedNegativelyForAtMostTheNegativeTtl() throws Exception {
        // There is no record of the asked type 28, so the answer is negative, with one record
        // whose TTL of 100 drops to 30.
        DnsAnswer noMatch = DnsResolver.parseResponse(
                "{\"Status\":0,\"Answer\":[{\"type\":5,\"TTL\":100,\"data\":\"cdn.example\"}]}", "28");
        assertTrue(noMatch.negative);
        assertEquals(1, noMatch.records.length);
        assertEquals(30, noMatch.records[0].ttl);

        // With status 3 and Authority records, the type 6 TTLs become 30 (from 600) and 10, while
        // the type 2 record gets 60.
        DnsAnswer nxDomain = DnsResolver.parseResponse("{\"Status\":3,\"Authority\":["
                + "{\"type\":6,\"TTL\":600},{\"type\":6,\"TTL\":10},{\"type\":2,\"TTL\":600}]}", "1");
        assertTrue(nxDomain.negative);
        assertEquals(30, nxDomain.records[0].ttl);
        assertEquals(10, nxDomain.records[1].ttl);
        assertEquals(60, nxDomain.records[2].ttl);
        // Status 2 yields an answer whose records array is null.
        assertNull(DnsResolver.parseResponse("{\"Status\":2}", "1").records);
    }
}
