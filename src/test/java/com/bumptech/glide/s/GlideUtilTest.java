/*
 * Tests three Glide utility pieces: a map that caches its hash code, a pooled input stream that
 * stores a read error instead of throwing it, and a factory pool of lists. The hash test copies
 * every change into a HashMap and compares hash codes after each step, so a cached value left
 * stale by any mutating method fails the check. The stream and list tests depend on release()
 * returning the object to its pool, so that the next obtain or acquire hands back the same
 * instance.
 */
package com.bumptech.glide.s;

import static org.junit.Assert.*;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;
import com.bumptech.glide.s.l.FactoryPools;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;

// Robolectric because the factory pools call android.util.Log.
@RunWith(RobolectricTestRunner.class)
public class GlideUtilTest {
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stop();
    }

    @Test
    public void cachedHashFollowsEveryChange() {
        CachedHashCodeArrayMap<String, Integer> map = new CachedHashCodeArrayMap<>();
        Map<String, Integer> same = new HashMap<>();
        Runnable check = () -> assertEquals(same.hashCode(), map.hashCode());
        map.put("a", 1);
        same.put("a", 1);
        check.run();
        map.put("b", 2);
        same.put("b", 2);
        check.run();
        // setValueAt changes a value by index without going through put, so the cache must notice
        // this path too.
        map.setValueAt(map.indexOfKey("a"), 5);
        same.put("a", 5);
        check.run();
        map.remove("b");
        same.remove("b");
        check.run();
        SimpleArrayMap<String, Integer> more = new SimpleArrayMap<>();
        more.put("c", 3);
        // putAll from a SimpleArrayMap is a bulk change that the cached hash must also follow.
        map.putAll(more);
        same.put("c", 3);
        check.run();
        map.clear();
        // An empty map hashes to 0, as an empty java.util.Map does.
        assertEquals(0, map.hashCode());
    }

    @Test
    public void exceptionCatchingStreamKeepsTheErrorAndReturnsToItsPool() throws IOException {
        ExceptionCatchingInputStream ok = ExceptionCatchingInputStream.obtain(new ByteArrayInputStream(new byte[]{7}));
        assertEquals(7, ok.read());
        assertNull(ok.getException());
        ok.release();

        IOException failure = new IOException("broken");
        ExceptionCatchingInputStream stream = ExceptionCatchingInputStream.obtain(new InputStream() {
            @Override public int read() throws IOException { throw failure; }
        });
        // The released stream came back from the pool and now wraps the failing stream.
        assertSame(ok, stream);
        // The wrapped stream's IOException is not thrown. The read reports -1, as if the stream
        // had ended.
        assertEquals(-1, stream.read(new byte[4], 0, 4));
        assertSame(failure, stream.getException());
        stream.release();
        // release clears the stored exception, so a reused stream never carries an old error.
        assertNull(stream.getException());
    }

    @Test
    public void listPoolCreatesHandsOutAndEmptiesOnRelease() {
        Pools.Pool<List<String>> lists = FactoryPools.threadSafeList();
        List<String> list = lists.acquire();
        list.add("x");
        lists.release(list);
        assertSame(list, lists.acquire());
        // The list handed back by the pool was emptied when it was released.
        assertTrue(list.isEmpty());
    }
}
