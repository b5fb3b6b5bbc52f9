/*
 * When run, sets the given CityActivity's header image to its cityImg URL.
 */
package cn.calnenia.go.serve;

class CityImageReloader implements Runnable {

	final CityActivity activity;

	CityImageReloader(CityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.ivHomePicture.setImageUrl(activity.cityImg);

	}
}
