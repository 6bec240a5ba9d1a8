/*
 * Holds an equalizer's band count, preset count and level range. The values start as fixed
 * defaults and are then overwritten from a live Equalizer when one is given. Callers read them
 * through getters and may override them with setters.
 */
package mp3.music.download.player.music.search.equalizer;

import android.media.audiofx.Equalizer;

public class EqualizerBand 
{
	private int[] bandLevelRange;
	private int    numBands;
	private int    minLevel;
	private int    maxLevel;
	private int noPresets;
	private int num_sliders;
	

	public EqualizerBand(Equalizer eq)
	{
		loadDefaultValues();	
		/* read the band properties */
		readAndStoreBandProperties(eq);
	}

	public int[] getBandlevelRange() {
		return bandLevelRange;
	}

	public int getMax_level() {
		return maxLevel;
	}
	
	public int getMin_level() {
		return minLevel;
	}

	public int getNo_presets() {
		return noPresets;
	}

	public int getNum_bands() {
		return numBands;
	}
	
	public int getNum_sliders() {
		return num_sliders;
	}

	/**
	 * Fallback values are levels from -1500 to 1500 in the millibel units Equalizer uses, 5 bands
	 * and 10 presets. They remain when eq is null or reading fails.
	 */
	public void loadDefaultValues()
	{
		/* set all band properties */
		minLevel = -1500;
		maxLevel = 1500;
		numBands = 5;	
		noPresets = 10;
	}

	public void readAndStoreBandProperties(Equalizer eq)
	{
		if (eq != null)
		{
			// If a call throws partway, fields assigned before it keep the read values and the
			// later ones keep their defaults.
			try {
				/* set all band properties */
				short[] bal = eq.getBandLevelRange();
				bandLevelRange = new int[bal.length];
				for (int i=0; i<bal.length ; i++){
					bandLevelRange[i] = bal[i] ;
				}
				numBands = eq.getNumberOfBands();
				noPresets = eq.getNumberOfPresets();
				// getBandLevelRange gives the minimum then the maximum, so index 0 and index 1
				// become the level limits.
				minLevel = bandLevelRange[0];
				maxLevel = bandLevelRange[1];
			} catch (Exception ex){
				ex.printStackTrace();
 			}
		}
	}


	public void setMax_level(int max_level) {
		this.maxLevel = max_level;
	}

	public void setMin_level(int min_level) {
		this.minLevel = min_level;
	}

	public void setNo_presets(int no_presets) {
		this.noPresets = no_presets;
	}

	public void setNum_bands(int num_bands) {
		this.numBands = num_bands;
	}

	public void setNum_sliders(int num_sliders) {
		this.num_sliders = num_sliders;
	}
	
	
 
}
