/*
 * Chooses the next ad to send and remembers the chosen name, so that when more than one ad is
 * offered, ads with that name are left out of the draw.
 */
package com.zentelio.dsads9.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks the next ad at random, never the same one twice in a row when there
 * is more than one to choose from.
 */
public final class Rotation {

	private final Random random;
	/**
	 * Name of the ad returned last; null before the first call.
	 */
	private String last;

	public Rotation() {
		this(new Random());
	}

	Rotation(Random random) {
		this.random = random;
	}

	/**
	 * The next ad, or null when there is nothing to show. With one ad to choose
	 * from it is shown every time.
	 */
	public synchronized Ad next(List<Ad> ads) {
		if (ads.isEmpty()) {
			return null;
		}
		// Copied so the removal never touches the caller's list.
		List<Ad> choices = new ArrayList<Ad>(ads);
		if (choices.size() > 1) {
			// Matching is by name, so a freshly reloaded list of new Ad objects still skips the
			// previous ad.
			choices.removeIf(ad -> ad.name.equals(this.last));
		}
		Ad chosen = choices.get(this.random.nextInt(choices.size()));
		this.last = chosen.name;
		return chosen;
	}
}
