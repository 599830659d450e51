/*
 * Holds the regular expressions that recognise the incoming zip archives and the names of the text
 * files packed in them, and links the two through two nested enums. Each zip pattern is built by
 * joining a case-insensitive prefix word, an underscore and eight digits, a full or delta marker,
 * and a .zip suffix. ROVIINPUTFILE gives each archive kind its pattern, and RoviEntity gives each
 * entity its text file name plus the archive kind that carries it. As interface members, every
 * field is implicitly public static final and both enums are implicitly static.
 */
package com.ericsson.rovi.provider.plugin.v3;

public interface InputMapping {
  // ROVI File name date format
  static final String DATEFORMAT = "_\\d{4}" + "\\d{2}" + "\\d{2}";
  /**
   * The (?i) flag lets the marker match in any case, so "_Full" and "_DELTA" both pass.
   */
  static final String FULLORDELTA = "(?i)_(full|delta)";
  static final String ZIP = "(?i)\\.zip";
  /**
   * The pieces join into one expression, so "series_12345678_Delta.ZIP" matches; the string
   * contains no ^ or $ anchors.
   */
  static final String SERIESZIPFILEPATTERN          = "(?i)Series" + DATEFORMAT + FULLORDELTA + ZIP;
  static final String LINEUPZIPFILEPATTERN          = "(?i)Channel_Lineups" + DATEFORMAT + FULLORDELTA + ZIP;
  static final String SOURCEZIPFILEPATTERN          = "(?i)Source" + DATEFORMAT + FULLORDELTA + ZIP;
  static final String PROGRAMSFILEPATTERN           = "(?i)Programs" + DATEFORMAT + FULLORDELTA + ZIP;
  static final String SCHEDULEFILEPATTERN           = "(?i)Schedule" + DATEFORMAT + FULLORDELTA + ZIP;
  /**
   * Holds the same string as SERIESZIPFILEPATTERN; ROVIINPUTFILE.SERIESZIP uses this constant.
   */
  static final String SERIESFILEPATTERN             = "(?i)Series" + DATEFORMAT + FULLORDELTA + ZIP;
  
  // ROVI ENTITY file names
  static final String HEADENDFILENAME                = "headend.txt";
  static final String MSOFILENAME                    = "mso.txt";
  static final String ZIPCODEFILENAME                = "zipcode.txt";
  static final String SOURCEFILENAME                 = "Source.txt";
  static final String LINEUPFILENAME                 = "lineup.txt";
  static final String PROGRAMFILENAME                = "Program.txt";
  static final String PROGRAMTVRATINGFILENAME        = "Program_TV_Ratings.txt";
  static final String PROGRAMQUALITYRATINGFILENAME   = "Program_Quality_Rating.txt";
  static final String PROGRAMDESCRIPTIONFILENAME     = "Program_Description.txt";
  static final String PROGRAMORIGINALLANGUAGEFILENAME= "Program_Original_Language.txt";
  static final String PROGRAMORIGINALCOUNTRYFILENAME = "Program_Original_Country.txt";
  static final String PROGRAMCREDITSFILENAME         = "Program_Credits.txt";
  static final String PROGRAMGENRESFILENAME          = "Program_Genres.txt";
  static final String SCHEDULEFILENAME               = "Schedule.txt";
  static final String PROGRAMORIGINALAIRDATEFILENAME = "Program_Original_Airdate_AllCountries.txt";
  static final String PROGRAMMOVIERATINGFILENAME     = "Program_Movie_Ratings.txt";
  static final String SERIESFILENAME                 = "Series.txt";

  /**
   * Pairs each entity's text file with the archive kind that holds it: four entries come from
   * LINEUPZIP, ten from PROGRAMSZIP, and one each from SOURCEZIP, SCHEDULEZIP and SERIESZIP. For
   * example, STATION reads Source.txt from an archive whose name matches SOURCEZIPFILEPATTERN.
   */
  public static enum RoviEntity {
    HEADEND (HEADENDFILENAME, ROVIINPUTFILE.LINEUPZIP),
    MSO (MSOFILENAME, ROVIINPUTFILE.LINEUPZIP),
    ZIPCODE (ZIPCODEFILENAME, ROVIINPUTFILE.LINEUPZIP),
    STATION (SOURCEFILENAME, ROVIINPUTFILE.SOURCEZIP),
    LINEUP (LINEUPFILENAME, ROVIINPUTFILE.LINEUPZIP),
    PROGRAM (PROGRAMFILENAME, ROVIINPUTFILE.PROGRAMSZIP),
    PROGRAMTVRATING(PROGRAMTVRATINGFILENAME,ROVIINPUTFILE.PROGRAMSZIP),
    PROGRAMQUALITYRATING(PROGRAMQUALITYRATINGFILENAME,ROVIINPUTFILE.PROGRAMSZIP),
    PROGRAMDESCRIPTION(PROGRAMDESCRIPTIONFILENAME,ROVIINPUTFILE.PROGRAMSZIP),
    PROGRAMORIGINALLANGUAGE(PROGRAMORIGINALLANGUAGEFILENAME,ROVIINPUTFILE.PROGRAMSZIP),
    PROGRAMORIGINALCOUNTRY(PROGRAMORIGINALCOUNTRYFILENAME,ROVIINPUTFILE.PROGRAMSZIP),
    PROGRAMCREDITS(PROGRAMCREDITSFILENAME,ROVIINPUTFILE.PROGRAMSZIP),
    PROGRAMGENRES(PROGRAMGENRESFILENAME,ROVIINPUTFILE.PROGRAMSZIP),
    PROGRAMORIGINALAIRDATE(PROGRAMORIGINALAIRDATEFILENAME,ROVIINPUTFILE.PROGRAMSZIP),
    PROGRAMMOVIERATING(PROGRAMMOVIERATINGFILENAME,ROVIINPUTFILE.PROGRAMSZIP),
    SCHEDULE(SCHEDULEFILENAME,ROVIINPUTFILE.SCHEDULEZIP),
    SERIES (SERIESFILENAME, ROVIINPUTFILE.SERIESZIP);
    
    

    private final String fileName;
    private final ROVIINPUTFILE zipFile;

    RoviEntity(String fileName, ROVIINPUTFILE zipFile) {
      this.fileName = fileName;
      this.zipFile = zipFile;
    }

    public String getFileName() {
      return fileName;
    }

    public ROVIINPUTFILE getZipFile() {
      return zipFile;
    }
  }

  // ROVI INPUT
  public static enum ROVIINPUTFILE {
    /**
     * Each archive kind keeps a single pattern. RoviEntity can name these constants before this
     * enum is declared because Java resolves nested types regardless of their order.
     */
    LINEUPZIP(LINEUPZIPFILEPATTERN),
    SOURCEZIP(SOURCEZIPFILEPATTERN),
    PROGRAMSZIP(PROGRAMSFILEPATTERN),
    SCHEDULEZIP(SCHEDULEFILEPATTERN),
    SERIESZIP(SERIESFILEPATTERN);

    private final String zipFilePattern;

    ROVIINPUTFILE(String zipFilePattern) {
      this.zipFilePattern = zipFilePattern;
    }

    public String getZipFilePattern() {
      return zipFilePattern;
    }
  }
  

}
