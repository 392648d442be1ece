/*
 * Locale description holding a name, label, language, region and community flag; the one-argument
 * constructor derives language and region from the name.
 */
package jetbrains.jetpass.pojo.api.settings;

import jetbrains.jetpass.api.settings.Locale;

public class LocaleImpl implements Locale {
  private String myName;
  private String myLabel;
  private String myLanguage;
  private String myRegion;
  private Boolean myCommunity;

  public LocaleImpl() {
  }

  public LocaleImpl(final String name) {
    setName(name);
    // Splits on an underscore or a hyphen: "en_US" or "en-US" gives language "en" and region "US",
    // while "de" gives only the language and leaves region null. A null name throws
    // NullPointerException here.
    String[] langWithRegion = name.split("[_-]");
    setLanguage(langWithRegion[0]);
    if (langWithRegion.length > 1) {
      setRegion(langWithRegion[1]);
    }
  }

  public String getName() {
    return myName;
  }

  public void setName(final String value) {
    myName = value;
  }

  public String getLanguage() {
    return myLanguage;
  }

  public void setLanguage(final String value) {
    myLanguage = value;
  }

  public String getRegion() {
    return myRegion;
  }

  public void setRegion(final String value) {
    myRegion = value;
  }

  public Boolean isCommunity() {
    return myCommunity;
  }

  public void setCommunity(Boolean community) {
    myCommunity = community;
  }

  public String getLabel() {
    return myLabel;
  }

  public void setLabel(String myLabel) {
    this.myLabel = myLabel;
  }
}
