/*
 * Maps numeric caption codes and message keys to English text, checking a caller-filled overrides
 * table before the built-in one. The constructor fills the built-in table from two pairs of
 * parallel arrays, and every lookup funnels through resolveKey.
 */
package unnamed;

import java.util.Hashtable;

public final class Localizer
{
  private String[] languages = {"en"};
  public int languageIndex = 0;
  public Hashtable strings;
  public Hashtable overrides = new Hashtable();

  /**
   * Each code pairs with the caption at the same index, so codes and captions must stay the same
   * length; for example, code 2000 gives Exit.
   */
  public int codes[] = {0, 1000, 1001,
          1002, 2005, 2006,
          2000, 2002,
          2003, 2004,
          2001, 2008,
          2007, 2009,
          2010, 2011};
  public String captions[] = {
    "", "Select",
    "Cancel", "Options",
    "Channel groups", "Channels",
    "Exit", "Play",
    "Stop", "Log",
    "Init", "Back",
    "Select", "Clear log",
    "About", "Info"
  };
  public String keys[] = {
	  "C_NONICK",//"Nickname doesn't exist",
	  "C_NOAUTH",//"Wrong password",
	  "C_EXNICK",//"Nickname exists",
	  "C_SRVERR",//"Server error",
	  "M_STORAG",//"Storage error",
	  "M_COMERR",//"Communication error",
	  "C_SHNICK",//"Nickname too short",
	  "C_BDPASS",//"Bad password",
	  "M_TIMOUT",//"Connection problem. Please try again",
	  "C_BDNICK",//"Bad character in nickname",
                };
  public String messages[] = {
	  "Nickname doesn't exist",
	  "Wrong password",
	  "Nickname exists",
	  "Server error",
	  "Storage error",
	  "Communication error",
	  "Nickname too short",
	  "Bad password",
	  "Connection problem. Please try again",
	  "Bad character in nickname",
                };
  
 	public Localizer()
	{
        strings = new Hashtable();
         for(int ci = 0; ci < codes.length; ci++)
		{
            strings.put(Integer.toString(codes[ci]), captions[ci]);
		}
		  for(int ci = 0; ci < keys.length; ci++)
		{
            strings.put(keys[ci], messages[ci]);
		}
	}

	public final String getString(int code)
	{
		// languageIndex must stay within languages, which holds one entry, and lookupCode does not
		// use the chosen language.
		return lookupCode(code, languages[languageIndex]);
	}

	private String lookupCode(int code, String lang)
	{
		return resolveKey(Integer.toString(code));
	}

	public final String translate(String key)
	{
		return resolveKey(key);
	}

	private String resolveKey(String key)
	{
		// Colons become underscores only for the lookup, so translate("C:NONICK") finds "Nickname
		// doesn't exist", while an unknown key comes back with its colons intact.
		String tableKey = key.replace(':', '_');
		String value = (String)overrides.get(tableKey);
		if(null == value)
		{
			// fall back to the built-in table
            value = (String)strings.get(tableKey);
			if(null == value)
			{
				value = key; // return unchanged
			}
		}
		return value;
	}
}
