package world.easysolution.myluggagechecklist.vocabulary;

/**
 * A product name offered while typing, with the url of its picture. Hints are ordered and shown
 * by title.
 */
public class Hint implements Comparable<Hint> {
	private final String title;
	private final String url;

	public Hint(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int compareTo(Hint another) {
		return title.compareTo(another.title);
	}

	/**
	 * AutoCompleteTextView filters and fills in the text with this.
	 */
	@Override
	public String toString() {
		return title;
	}
}
