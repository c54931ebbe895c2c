package com.velvinor.vslite.userinfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 
 * This class is responsible for getting the values which will be displayed in
 * the spinners.
 */
public class UserInfoContainer {

	/**
	 * The class loader resolves resource paths, so this prefix carries no leading slash.
	 */
	private String path = "com/velvinor/vslite/userinfo/";
	/**
	 * This is shared by every read and cleared before each load, so one instance should read only
	 * one file at a time.
	 */
	private Properties properties = new Properties();

	/**
	 * this method would return a list of data.
	 * 
	 * @param filePath - the path of the resource file
	 * @return list of values based on file
	 */
	private List<String> readPropertiesFiles(String filePath) {

		/*
		 *  initialize to store results
		 */
		ArrayList<String> result = new ArrayList<String>();

		// On a read error the list comes back empty.
		try {

			// clear existing properties
			properties.clear();

			// load properties from file
			InputStream in = getClass().getClassLoader().getResourceAsStream(
					filePath);
			properties.load(in);
			in.close();

			/*
			 * loop through values from properties and add to list.
			 * (keys are the numbers 1, 2, 3, ... up to the number of properties)
			 */
			for (int i = 1; i <= properties.size(); i++) {
				// Values come out in key order 1 to n. A file whose keys skip a number yields a
				// null entry and drops its highest-numbered value.
				result.add((String) properties.get(String.valueOf(i)));
			}

		} catch (IOException e) {
		}

		// return list of values
		return result;
	}

	/**
	 * @return a list of all educationlevels
	 */
	public List<String> getEducationLevelValues() {
		return this
				.readPropertiesFiles(this.path + "Educationlevel.properties");
	}

	/**
	 * @return a list of all jobtypes
	 */
	public List<String> getJobGroupValues() {
		return this.readPropertiesFiles(this.path + "Jobs.properties");
	}

	/**
	 * @return a list of all genders
	 */
	public List<String> getGenderValues() {
		ArrayList<String> result = new ArrayList<String>();
		result.add("Male");
		result.add("Female");

		return result;
	}

	/**
	 * @return a list of all interests
	 */
	public List<String> getInterestsValues() {
		return this.readPropertiesFiles(this.path + "Interest.properties");
	}

	/**
	 * @return a list of languages
	 */
	public List<String> getLanguageValues() {
		return this.readPropertiesFiles(this.path + "Languages.properties");
	}

}
