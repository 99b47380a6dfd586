/*
 * Holds an activity summary keyed by a date string. It has an int step count, float distance,
 * calorie and metabolic totals, six int time counters in seconds and two float calorie splits. All
 * of these sit behind getters and setters that store values as given, so nothing is recomputed or
 * checked on write.
 */
package wxga.lanroren.cn.model;

public class SportData {
	private String date;
	/**
	 * Counts are ints and measures are floats, and no field here is derived from another, so
	 * setting one total never updates the others.
	 */
	private int total_step;
	private float total_distance;
	private float total_calories;
	private float metabolic;
	/**
	 * An int of seconds reaches 2147483647, far above the 86400 seconds in a day; display code
	 * must convert it, so 3725 seconds becomes 1 h 2 min 5 s.
	 */
	private int total_sport_time;			//总的运动时间 秒记
	
	private int total_free_time;			//总的休闲时间 秒记

	private int total_effect_time;		//总的有效时间 秒记

	private int longest_sport_time;		//最长运动时间 秒记

	private int longest_free_time;			//最长休闲时间 秒记

	private int longest_effect_time;			//最长有效时间 秒记

	/**
	 * sport_calories and free_calories are set apart from total_calories, and nothing checks that
	 * the parts add up, so 120.5 plus 30.0 need not equal the stored total.
	 */
	private float sport_calories;
	private float free_calories;
	
	
	/**
	 * The snake_case field names carry into accessors such as getTotal_step, so any name-based
	 * mapping of this class must match those exact names.
	 */
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getTotal_step() {
		return total_step;
	}
	public void setTotal_step(int total_step) {
		this.total_step = total_step;
	}
	public float getTotal_distance() {
		return total_distance;
	}
	public void setTotal_distance(float total_distance) {
		this.total_distance = total_distance;
	}
	public float getTotal_calories() {
		return total_calories;
	}
	public void setTotal_calories(float total_calories) {
		this.total_calories = total_calories;
	}
	public float getMetabolic() {
		return metabolic;
	}
	public void setMetabolic(float metabolic) {
		this.metabolic = metabolic;
	}
	public int getTotal_sport_time() {
		return total_sport_time;
	}
	public void setTotal_sport_time(int total_sport_time) {
		this.total_sport_time = total_sport_time;
	}
	public int getTotal_free_time() {
		return total_free_time;
	}
	public void setTotal_free_time(int total_free_time) {
		this.total_free_time = total_free_time;
	}
	public int getTotal_effect_time() {
		return total_effect_time;
	}
	public void setTotal_effect_time(int total_effect_time) {
		this.total_effect_time = total_effect_time;
	}
	public int getLongest_sport_time() {
		return longest_sport_time;
	}
	public void setLongest_sport_time(int longest_sport_time) {
		this.longest_sport_time = longest_sport_time;
	}
	public int getLongest_free_time() {
		return longest_free_time;
	}
	public void setLongest_free_time(int longest_free_time) {
		this.longest_free_time = longest_free_time;
	}
	public int getLongest_effect_time() {
		return longest_effect_time;
	}
	public void setLongest_effect_time(int longest_effect_time) {
		this.longest_effect_time = longest_effect_time;
	}
	public float getSport_calories() {
		return sport_calories;
	}
	public void setSport_calories(float sport_calories) {
		this.sport_calories = sport_calories;
	}
	public float getFree_calories() {
		return free_calories;
	}
	public void setFree_calories(float free_calories) {
		this.free_calories = free_calories;
	}
	
	
}
