/*
 * Breaks text into display units through chains of regex replacements using internal marks.
 * "&b3g1n&" marks the start, "&DashSpace&" a dash break, "&n0Space&" a space that must not split,
 * and "&spl1tter&" a split point. splitWords glues short Russian, English, French and Romanian
 * words to a neighbour so they appear together. splitSentences cuts after sentence-ending marks
 * while keeping titles and initials joined. Both turn the marks back into spaces or straight
 * quotes before splitting.
 */
package com.midatix.reader2;

import com.midatix.pr.Prefs;

public final class TextSplitter {
	
    private static String comma = ",|:|;";
    private static String sentenceEnd = "\\.|…|\\?|!";
    private static String quoteBegin = "\\(|«|“|“|‹|<|{|\\[|„";
    private static String quoteEnd = "\\)|»|”|”|›|>|}|\\]|”";
    /**
     * Matches what may come before a glued unit: the start mark, a dash break, a comma-class
     * character, an opening bracket or quote, or whitespace. It is the first group of the "to be"
     * rule.
     */
    private static String firstPartSeparator = "(&b3g1n&|&DashSpace&|[" + comma + "]\\s*|[" + quoteBegin + "]\\s*|\\s+)";
	
    // Glues words of the given group to the word that follows them
    private static String glueShortWords(String wordGroup, String corrText) {
    	// For example, with "the", " the house," becomes " the&n0Space&house,". The later
    	// replacements handle runs of two or three group words before one word.
    	corrText = corrText.replaceAll("(\\s|&b3g1n&\\s*)(" + wordGroup + ")\\s+(\\S{2,16})", " $2&n0Space&$3")
    			.replaceAll("&n0Space&(" + wordGroup + ")\\s+([^\\s&]+)(\\s|[" + comma + "|" + sentenceEnd + "|" + quoteEnd + "])", " $1&n0Space&$2$3")
    			.replaceAll("(" + wordGroup + ")(\\s+|&n0Space&)(" + wordGroup + ")(\\s+|&n0Space&)(" + wordGroup + ")(\\s+|&n0Space&)([^\\s&]+)(\\s|[" + comma + "|" + sentenceEnd + "|" + quoteEnd + "])", "$1 $3 $5&n0Space&$7$8")
                .replaceAll("(" + wordGroup + ")(\\s+|&n0Space&)(" + wordGroup + ")(\\s+|&n0Space&)([^\\s&]+)(\\s|[" + comma + "|" + sentenceEnd + "|" + quoteEnd + "])", "$1 $3&n0Space&$5$6");
    			
    	return corrText;
    	}
    	
        // Glues words of the given group to the word before them
        private static String glueFollowingWords(String wordGroup, String corrText) {
        	// For example, with "up", "give up now" becomes "give&n0Space&up now". A word glued on
        	// both sides is reopened on its left, and "it" after a double glue is split off.
        	corrText = corrText.replaceAll("(\\S{2,16})\\s+(" + wordGroup + ")\\s+", "$1&n0Space&$2 ")
        			.replaceAll("&n0Space&(\\S{2,18})&n0Space&(it|It|IT)", "&n0Space&$1 $2")
            		.replaceAll("&n0Space&(\\S{2,18})&n0Space&(" + wordGroup + ")", " $1&n0Space&$2");
         	return corrText;
        	}
        
	public static String[] splitWords(String corrText) {
		// The start mark lets the first word match rules that need something before it.
		corrText = "&b3g1n&" + corrText;
		String romanianShortWords = "(?i)ta|te|ca|c\u0103|cu|pe|s\u0103|sa|se|\u00een|\u0219i|\u021bi|\u015fi|\u0163i|si|ti|de|din|a|al|ai|nu|ne|ni|va|v\u0103|vi|la|le|un|o|(?i)\u00eemi|\u00ee\u021bi|\u00ee\u0219i|\u00ee\u0163i|\u00ee\u015fi|imi|iti|isi";
    	String frenchFollowingWords = "(?i)\\.+|…|:|;|!|\\?|pas";
    	String frenchShortWords = "(?i)de|un|du|de|la|il|le|la|ne|tu|te|et|au|je|se|hi|ha|ma|ta|sa|me|M\\.|Melle|(?i)mon|mes|les|des|ces|ses|tes|nos|vos|ils|ton|son|Mme";
    	String englishFollowingWords = "(?i)up";
    	String englishShortWords = "(?i)my|as|an|the|of|to|at|no|in|on|by|(?i)mrs\\.?|mr\\.?|ms\\.?|dr\\.?";
        String russianFollowingWords = "(?i)же|бы|ли";
        String russianShortWords = "(?i)не|за|от|на|об|ни|по|ко|во|но|со|из|до";
      	
    	// Pairs of straight double quotes become „ and ” so opening and closing can be told
    	// apart, and return to straight quotes at the end.
    	if (corrText.indexOf('"') != -1) corrText = corrText.replaceAll("(\")([^\"]+)(\")", "„$2”");

    	final String finalSeparator = "–|-|‒|–|—|―|-";
    	
    	// A dash after a comma or at the start becomes "–" leading the next part, and a
    	// free-standing dash becomes a break before "–". One- and two-letter words are then glued
    	// forward and a short word before punctuation glued back. Brackets and quotes are glued to
    	// their contents, and initials are joined, so "J. R. Smith" keeps "J." and "R." with
    	// "Smith".
    	corrText = corrText.replaceAll("([" + comma + "]\\s*)[" + finalSeparator + "]\\s", "$1–&DashSpace&")
   		     .replaceAll("&b3g1n&\\s*[" + finalSeparator + "]\\s", "–&DashSpace&")
   		     .replaceAll("\\s+[" + finalSeparator + "]\\s+", "&DashSpace&– ")
  		     .replaceAll("(\\s|&b3g1n&|&DashSpace&)\\s*(\\w)\\s", "$1$2&n0Space&")
    	     .replaceAll("(&b3g1n&|&DashSpace&|[" + comma + "]\\s*|[" + quoteBegin + "]\\s*)\\s*(\\w{2})\\s", "$1$2&n0Space&")
  		     .replaceAll("(\\s|&DashSpace&)(\\w{2,16})\\s+(\\w{1,2})\\s*([" + comma + "|" + sentenceEnd + "|" + quoteEnd + "])", "$1$2&n0Space&$3$4")
    		 .replaceAll("([" + quoteBegin + "])\\s+", "$1&n0Space&")
    	     .replaceAll("\\s+([" + quoteEnd + "])", "&n0Space&$1")
    	     .replaceAll("(\\s|&b3g1n&|&n0Space&)(\\w\\.)[\\s+\n+](\\w\\.)[\\s+\n+]", " $2&n0Space&$3&n0Space&")
    	     .replaceAll(" (\\w\\.\\w\\.)[\\s+\n+]", " $1&n0Space&");

    	// Order matters: each pass sees the marks left by earlier ones, and the English rules
    	// below undo some glue these passes make around "and".
    	corrText = glueShortWords(russianShortWords, corrText);
    	corrText = glueFollowingWords(russianFollowingWords, corrText);
    	corrText = glueShortWords(englishShortWords, corrText);
    	corrText = glueFollowingWords(englishFollowingWords, corrText);

    	// Keeps "by and by" as plain spaces and glues "to be" into one unit after a separator. It
    	// also removes glue between "and" and a one- or two-character part before it, or a word
    	// after it.
    	corrText = corrText.replaceAll("(by|By|BY)(\\s+|&n0Space&)(and|AND)(\\s+|&n0Space&)(by|BY)(\\s+|&n0Space&)", "$1 $3 $5 ")
    	     .replaceAll(firstPartSeparator + "(to|To|TO)(\\s+|&n0Space&)(be|BE)(\\s+|&n0Space&)", "$1 $2&n0Space&$4 ")
    	     .replaceAll("(\\S{1,2})&n0Space&(and|AND)", "$1 $2")
    	     .replaceAll("(and|And|AND)&n0Space&(\\S{2})", "$1 $2");

    	corrText = glueShortWords(frenchShortWords, corrText);
    	corrText = glueFollowingWords(frenchFollowingWords, corrText);
    	corrText = glueShortWords(romanianShortWords, corrText);

    	// Moves glue off a single character onto the next word, so "in&n0Space&a house" becomes
    	// "in a&n0Space&house". Where a word is glued on both sides, its right side is reopened.
    	corrText = corrText.replaceAll("&n0Space&(\\w)(\\s|&n0Space&)", " $1&n0Space&")
    	     .replaceAll("&n0Space&(\\S{2,18})&n0Space&", "&n0Space&$1 ");
    	
    	// one word per step: undo the gluing
    	if (Prefs.getInt("wordsNumber") == 1) {
    		corrText = corrText.replaceAll("&n0Space&", " ");
    	}
    
    	// Whitespace is the only split point. Glue and dash marks become spaces inside units
    	// afterwards, so "the&n0Space&house," ends as the unit "the house,".
    	corrText = corrText.replaceAll("\\s+", "&spl1tter&")
    	     .replace("&b3g1n&", "")
             .replaceAll("(&n0Space&|&DashSpace&)", " ")
             .replaceAll("(„)|(”)", "\"");
    
    	// Text beginning with whitespace still yields an empty first element, because the start
    	// mark is removed only after whitespace became a split mark.
    	return corrText.split("&spl1tter&");
	}
	
	/**
	 * Returns {"&end&"} for the end marker. It returns null when no split point is found, as for a
	 * single sentence with no whitespace after its final mark.
	 */
	public static String[] splitSentences(String corrText) {
		
		String[] finalText = null;

		if (corrText.equals("&end&")) {
		    String[] endArray = {"&end&"};
			finalText = endArray;
		} else {
			// Marks a split after each sentence-ending character that is followed by one
			// whitespace character, and before a digit that starts a new line.
			corrText = corrText.replaceAll("([" + sentenceEnd + "][\\s+\n+])", "$1&spl1tter&") 
				.replaceAll("([\n\r])(\\d)", "$1&spl1tter&$2");
		
			final String lastPartSeparator = "(&b3g1n&|&DashSpace&|[" + comma + "]\\s*|[" + quoteBegin + "]\\s*||\"\\s*|\\s+)";

			// These rules remove marks placed after titles and initials, so "Mr. Smith" stays
			// whole. They move a mark past a closing bracket or quote that follows a sentence end,
			// and add one after lines of only whitespace.
			corrText = corrText.replaceAll(lastPartSeparator + "\\b((?i)mrs|mr|ms|dr)\\.+[\\s+\n+]&spl1tter&", "$1$2\\. ")
					.replaceAll(lastPartSeparator + "(\\s+\\w\\.)[\\s+\n+]&spl1tter&(\\w\\.)[\\s+\n+]&spl1tter&", "$1$2 $3 ")
					.replaceAll(lastPartSeparator + "(\\s+\\w\\.\\s?\\w\\.)[\\s+\n+]&spl1tter&", "$1$2 ")
					.replaceAll(lastPartSeparator + "&spl1tter&(\\w\\.)[\\s+\n+]&spl1tter&", "$1&spl1tter&$2 ")
					.replaceAll(" ([а-я]\\.\\s?[а-я]\\.[\\s+\n+])", " $1&spl1tter& ")
					.replaceAll("([" + sentenceEnd + "][\\)|»|\"|“][\\s+\n+])", "$1&spl1tter&")
					.replaceAll("([" + sentenceEnd + "])[\\s+\n+]&spl1tter&([\\)|»|“][\\s+\n+])", "$1 $2&spl1tter&")
					.replaceAll("(\n[\t\r\n\f ]+\n?\t?)", "$1&spl1tter&");
			
			// Quotes are turned back to straight ones only when a split happens.
			finalText = corrText.indexOf("&spl1tter&") == -1 ? null : corrText.replaceAll("[„”]", "\"").split("&spl1tter&");
		}
		return finalText;
	
		
	}
	
}
