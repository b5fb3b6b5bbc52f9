/*
 * Covers the group info provider and the info views, with the backend unreachable for parts of
 * each test. backendDown settles pending work and points the go.backend property at a local
 * address on port 1. backendUp restores the real URL, and the @After method runs it too, so a
 * failed test doesn't leave the property pointing at the dead address. Switching between the two
 * shows which answers come from the cache and which need the backend.
 */
package cn.calnenia.go.im;

import android.view.LayoutInflater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.calnenia.go.Backend;
import cn.calnenia.go.WithBackend;
import cn.calnenia.go.R;
import cn.calnenia.go.main.MainActivity;
import cn.calnenia.go.tools.cache.CacheManager;
import cn.calnenia.go.tools.cache.InfoObserverView;
import io.rong.imlib.model.Group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the group jobs rest on: the group info provider's cache and its answer for a missing group; info views. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest extends WithBackend {
	@Before
	public void forgetCache() {
		Backend.forgetCache();
	}

	@After
	public void backendUp() {
		System.setProperty("go.backend", Backend.url());
	}

	private static void backendDown() {
		// Settling first lets requests already in flight finish against the real backend before
		// the switch.
		Backend.settle();
		System.setProperty("go.backend", "http://127.0.0.1:1");
	}

	@Test
	public void providerServesItsCacheAndAnswersForAMissingGroup() {
		// This first lookup goes to the backend and fills the cache the later steps read.
		Group group = new RongGroupInfoProvider().getGroupInfo("10002");
		assertEquals("10002", group.getId());
		assertEquals("阿杰的西安游群", group.getName());
		// The portrait URI is the image path plus a size suffix.
		assertTrue(group.getPortraitUri().toString().endsWith("/img/group_10002.png@1e_1c_72w_72h"));

		backendDown();
		// With the backend down, the name still comes back from the cache.
		assertEquals("阿杰的西安游群", RongGroupInfoProvider.loadGroupInfo("10002").getGroupName());
		CacheManager.getInstance().invalidate("GroupInfo_10002");
		// Even after invalidation, with the backend down, the cached name is still returned.
		assertEquals("阿杰的西安游群", RongGroupInfoProvider.loadGroupInfo("10002").getGroupName());
		// A group that was never cached gives null while the backend is down.
		assertNull(new RongGroupInfoProvider().getGroupInfo("10003"));

		backendUp();
		// A group the backend doesn't know gives DefaultGroupInfo, whose name is the not-found
		// text.
		assertTrue(RongGroupInfoProvider.loadGroupInfo("99999") instanceof RongGroupInfoProvider.DefaultGroupInfo);
		assertEquals("群组不存在", new RongGroupInfoProvider().getGroupInfo("99999").getName());
	}

	/** Every view hears every answer; each takes only the one of its own id and type (user 10002 is not group 10002). */
	@Test
	public void infoViewsTakeOnlyTheirIdAndType() {
		MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
		InfoObserverView user = inflate(host), group = inflate(host), other = inflate(host);
		backendDown();
		// The user view asks while the backend is down, so its name stays empty.
		user.setUserId("10002");
		Backend.settle();
		backendUp();
		group.setGroupId("10002");
		other.setGroupId("10003");
		Backend.settle();
		// Even though the group with the same id 10002 loaded, the user view did not take its
		// answer.
		assertEquals("", user.getName());
		assertEquals("阿杰的西安游群", group.getName());
		assertEquals("莉莉的成都吃货群", other.getName());
		assertEquals("一起吃遍成都", ((android.widget.TextView) other.findViewById(R.id.tvIntroduction)).getText().toString());

		user.setUserId("10002");
		Backend.settle();
		// Asking again with the backend up fills the user view, and the group view keeps its own
		// name.
		assertEquals("李杰", user.getName());
		assertEquals("阿杰的西安游群", group.getName());
	}

	private static InfoObserverView inflate(MainActivity host) {
		// Inflated with a null parent, so the views are not attached to the host's window.
		return (InfoObserverView) LayoutInflater.from(host).inflate(R.layout.include_user_info, null);
	}
}
