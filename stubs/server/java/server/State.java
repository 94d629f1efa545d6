// Stand-in for the app's server and the outside hosts: the state that tests seed and inspect.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {
	public static final String SEED = "stubs/server/seed.txt";
	public static final int[] DOLLARS = {5, 10, 25, 50};
	public static final int SHARE_REWARD = 10, REFERRAL_BONUS = 50, SIGNUP_BONUS = 25;

	public static class User {
		public int id, points, bonus, referrals, referralBonus;
		public String email, password, firstName, lastName, referralCode, referredBy;
	}
	public static class Card {
		public int id;
		public String brand, logo, description;
		public int[] offered = new int[4];
		public int points(int i) { return DOLLARS[i] * 100; }
	}
	public static class Gift {
		public int userId, cardId, value, required, applied, completed;
		public String approved = "N";
	}
	public static class Contest {
		public int id, pointsPerEntry;
		public String brand, image, cardPrice;
	}
	public static class Entry { public int userId, contestId, count; public String mail; }
	public static class Purchase { public int userId, cardId, value, quantity, points; }
	public static class Share { public int userId; public long time; }
	public static class Feedback { public int userId; public String email, subject, message; }
	public static class SpecialOffer { public String title, description, url; public int points; }
	/** RewardHub offer-wall row or badge-listing row (auid/target/direct used by direct-to-market.php). */
	public static class Offer { public String imageUrl, title, auid, target, direct; }
	public static class Flag { public String hostpn, udid, newappPN, auid; }
	public static class RewardlyBadge {
		public String id, app, name, imageUrl, profileFlag = "0";
		public Set<String> earnedBy = new HashSet<String>();
	}
	public static class RalbetiaOffer { public String offerUrl, offerName, longName, reward, sessionId; }
	public static class Request {
		public String host, method, path, query, body, authorization;
		public Map<String, String> params;
	}

	// site
	public static final List<User> users = new ArrayList<User>();
	public static final List<Card> cards = new ArrayList<Card>();
	public static final List<Gift> gifts = new ArrayList<Gift>();
	public static final List<Contest> contests = new ArrayList<Contest>();
	public static final List<Entry> entries = new ArrayList<Entry>();
	public static final List<Purchase> purchases = new ArrayList<Purchase>();
	public static final List<Share> shares = new ArrayList<Share>();
	public static final List<Feedback> feedback = new ArrayList<Feedback>();
	public static final List<String> passwordResets = new ArrayList<String>();
	public static final Map<String, String> pushRegistrations = new HashMap<String, String>();
	public static final Map<Integer, List<Integer>> credits = new HashMap<Integer, List<Integer>>();
	public static SpecialOffer specialOffer;
	// outside hosts
	public static final List<Offer> hubOffers = new ArrayList<Offer>();
	public static final Map<Integer, List<Offer>> hubBadges = new HashMap<Integer, List<Offer>>();
	public static final List<Flag> hubFlags = new ArrayList<Flag>();
	public static final List<RewardlyBadge> rewardlyBadges = new ArrayList<RewardlyBadge>();
	public static final Map<String, List<String>> gwalletOffers = new HashMap<String, List<String>>();
	public static final Map<String, String> twitterRequestTokens = new HashMap<String, String>();
	public static final Map<String, String> twitterAccessTokens = new HashMap<String, String>();
	public static final Map<String, List<String>> tweets = new HashMap<String, List<String>>();
	public static String twitterUserId = "", twitterScreenName = "";
	public static final Map<String, RalbetiaOffer> ralbetiaOffers = new HashMap<String, RalbetiaOffer>();
	public static final List<Request> requests = new ArrayList<Request>();

	public static User findUser(int id) {
		for (User u : users) if (u.id == id) return u;
		return null;
	}
	public static User findUser(String email) {
		for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
		return null;
	}
	public static User findUserByCode(String code) {
		for (User u : users) if (u.referralCode.equalsIgnoreCase(code)) return u;
		return null;
	}
	public static Card findCard(int id) {
		for (Card c : cards) if (c.id == id) return c;
		return null;
	}
	public static Contest findContest(int id) {
		for (Contest c : contests) if (c.id == id) return c;
		return null;
	}
	public static Gift findGift(int userId, int cardId) {
		for (Gift g : gifts) if (g.userId == userId && g.cardId == cardId) return g;
		return null;
	}
	public static synchronized void addCredit(int userId, int points) {
		if (!credits.containsKey(userId)) credits.put(userId, new ArrayList<Integer>());
		credits.get(userId).add(points);
	}
	public static synchronized Request lastRequest(String path) {
		for (int i = requests.size() - 1; i >= 0; i--) if (requests.get(i).path.equals(path)) return requests.get(i);
		return null;
	}

	/** Empties every record and loads the seed file again. */
	public static synchronized void reset() {
		users.clear(); cards.clear(); gifts.clear(); contests.clear(); entries.clear(); purchases.clear();
		shares.clear(); feedback.clear(); passwordResets.clear(); pushRegistrations.clear(); credits.clear();
		specialOffer = null;
		hubOffers.clear(); hubBadges.clear(); hubFlags.clear(); rewardlyBadges.clear(); gwalletOffers.clear();
		twitterRequestTokens.clear(); twitterAccessTokens.clear(); tweets.clear();
		twitterUserId = ""; twitterScreenName = "";
		ralbetiaOffers.clear(); requests.clear();
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(SEED), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		for (String line : lines) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("card")) {
				Card c = new Card();
				c.id = Integer.parseInt(f[1]); c.brand = f[2]; c.logo = f[3]; c.description = f[4];
				String[] o = f[5].split(",");
				for (int i = 0; i < 4; i++) c.offered[i] = Integer.parseInt(o[i]);
				cards.add(c);
			} else if (f[0].equals("contest")) {
				Contest c = new Contest();
				c.id = Integer.parseInt(f[1]); c.brand = f[2]; c.image = f[3]; c.cardPrice = f[4];
				c.pointsPerEntry = Integer.parseInt(f[5]);
				contests.add(c);
			} else if (f[0].equals("user")) {
				User u = new User();
				u.id = Integer.parseInt(f[1]); u.email = f[2]; u.password = f[3]; u.firstName = f[4];
				u.lastName = f[5]; u.referralCode = f[6]; u.points = Integer.parseInt(f[7]);
				users.add(u);
			} else if (f[0].equals("specialoffer")) {
				specialOffer = new SpecialOffer();
				specialOffer.title = f[1]; specialOffer.points = Integer.parseInt(f[2]);
				specialOffer.description = f[3]; specialOffer.url = f[4];
			}
		}
	}
}
