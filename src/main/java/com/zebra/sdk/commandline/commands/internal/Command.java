/*
 * Serves as the base for command-line subcommands: a subclass registers options and option groups
 * in its constructor, and validateOptions checks a ParsedArguments against them before run. Help
 * text aligns every option's names and argument placeholder into columns and wraps descriptions to
 * an 80-column line. getConnectionFromArgs prefixes the printer argument according to the
 * transport option present, and the verbose flag gates all progress output.
 */
package com.zebra.sdk.commandline.commands.internal;

import com.zebra.sdk.commandline.internal.Option;
import com.zebra.sdk.commandline.internal.OptionGroup;
import com.zebra.sdk.commandline.internal.ParsedArguments;
import com.zebra.sdk.commandline.internal.ZebraCommandConstants;
import com.zebra.sdk.util.internal.Range;
import com.zebra.sdk.util.internal.StringUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Command {

    /**
     * Insertion-ordered, so help lists options in registration order, and an option added twice
     * appears once.
     */
    protected Set<Option> options;
    /**
     * Each group must report valid for validateOptions to pass.
     */
    protected List<OptionGroup> groups;
    protected boolean isVerbose;

    public Command() {
        options = new LinkedHashSet<>();
        groups = new ArrayList<>();
        isVerbose = false;
    }

    public abstract String getCommandName();
    public abstract String getDescription();

    public String getDescriptionSupplement() {
        return "";
    }

    public abstract void run(ParsedArguments parsedArgs) throws Exception;

    /**
     * Accepted counts of positional arguments, checked after option values have been folded into
     * the positional list.
     */
    protected abstract Range getExpectedArgRange();

    public void addOption(Option option) {
        options.add(option);
    }

    protected void addOptions(Option... optionArray) {
        for(Option option: optionArray) {
            options.add(option);
        }
    }

    public void setVerbose(boolean isVerbose) {
        this.isVerbose = isVerbose;
    }

    protected boolean isArgLengthValid(int argLength) {
        return getExpectedArgRange().containsInt(argLength);
    }

    protected void verbosePrint(String message) {
        if(isVerbose) {
            System.out.println(message);
        }
    }

    protected void verboseFormatPrint(String message, Object... formats) {
        if(isVerbose) {
            System.out.format(message, formats);
        }
    }

    public String getDefaultHelpMessage() {
        String usageMessage = String.format("usage: %s %s [<options>]%n", "java -jar ZSDK_API.jar", getCommandName());
        return getDefaultHelpWithCustomUsage(usageMessage);
    }

    protected String getDefaultHelpWithCustomUsage(String customUsage) {
        StringBuilder helpString = new StringBuilder();
        helpString.append(customUsage);
        helpString.append(String.format("%n%n%s%n%n", getDescription()));
        helpString.append("Options include:\n");
        getFormattedOptionsHelp(helpString);
        helpString.append("\n use --help option to display this message\n");
        return helpString.toString();
    }

    /**
     * Makes three passes over one builder per option: pad names to the widest name, add " <arg>"
     * and pad to the widest name-plus-argument, then append the wrapped description. With
     * "-c/--config" (11 chars) and "-n/--network" (12) and no argument names, both columns are 12
     * wide, so descriptions start after 12 + 3 characters and wrap at 65.
     */
    protected void getFormattedOptionsHelp(StringBuilder helpString) {
        int longestName = 0;
        int longestNameAndArg = 0;
        Map<Option, StringBuilder> optionHelpStrings = new HashMap<>();
        for(Option option: options) {
            StringBuilder optionHelpBuilder = new StringBuilder();
            String longName = option.getLongName();
            String shortName = option.getName();

            if(longName == null) {
                optionHelpBuilder.append(String.format("-%s", shortName));
            } else {
                if(shortName == null) {
                    optionHelpBuilder.append(String.format("--%s", longName));
                } else {
                    optionHelpBuilder.append(String.format("-%s/--%s", shortName, longName));
                }
            }

            if(longestName < optionHelpBuilder.length()) {
                longestName = optionHelpBuilder.length();
            }

            optionHelpStrings.put(option, optionHelpBuilder);
        }

        for(Option option: options) {
            StringBuilder optionHelpBuilder = optionHelpStrings.get(option);

            // make sure all the options names are the same length
            optionHelpBuilder.append(StringUtilities.repeat(" ", longestName - optionHelpBuilder.length()));

            if(option.getArgName() != null) {
                optionHelpBuilder.append(String.format(" <%s>", option.getArgName()));
            }

            if(longestNameAndArg < optionHelpBuilder.length()) {
                longestNameAndArg = optionHelpBuilder.length();
            }

        }

        for(Option option: options) {
            StringBuilder optionHelpBuilder = optionHelpStrings.get(option);

            // make sure all the option names with their arguments are the same length
            optionHelpBuilder.append(StringUtilities.repeat(" ", longestNameAndArg - optionHelpBuilder.length()));

            int maxLineLength = 80;

            // add length of " - " to be taken from description
            int offSet = longestNameAndArg + 3;
            boolean useOffset = true;

            // Width 80 - offset makes blockWrite indent continuation lines by exactly offset
            // spaces, so they sit under the description's first character.
            String wrappedDescription = blockWrite(option.getDescription(), maxLineLength - offSet, useOffset);

            optionHelpBuilder.append(String.format(" - %s\n", wrappedDescription));

            helpString.append(optionHelpBuilder);
        }
    }

    /**
     * Build the help message
     *
     * @return Help message.
     */
    public abstract String getHelpMessage();

    public void printHelpMessage() {
        System.out.println(getHelpMessage());
    }

    public void printHelpMessage(Exception e) {
        System.out.println(e.getMessage());
        System.out.println(getHelpMessage());
    }

    /**
     * Changes parsedArgs before checking it: a value attached to a present option that takes no
     * argument of its own is appended to the positional arguments. Checks then run in order
     * (count, required option arguments, groups), and the first failure throws
     * IllegalArgumentException with its message.
     */
    public void validateOptions(ParsedArguments parsedArgs) throws IllegalArgumentException {
        for(Option option: options) {
            // if option contained but doesn't have its own argument, add it to the args
            if (parsedArgs.containsOption(option) && !option.hasArg()) {
                String args = parsedArgs.getOptionArgument(option);
                if(args != null) parsedArgs.addArg(args);
            }
        }

        // Must follow the merge loop above, or folded values would not be counted.
        if(!isArgLengthValid(parsedArgs.getArgSize())) {
            throw new IllegalArgumentException("Invalid argument length.");
        }

        for(Option option: options) {
            if(parsedArgs.containsOption(option) && option.argRequired() && parsedArgs.getOptionArgument(option) == null) {
                throw new IllegalArgumentException(String.format("Argument for %s must be supplied", option.getLongName() != null ? option.getLongName() : option.getName()));
            }
        }

        for(OptionGroup optionGroup: groups) {
            if(!optionGroup.isValid(parsedArgs)) {
                throw new IllegalArgumentException(optionGroup.getErrorMessage());
            }
        }
    }

    public abstract String getExamples();

    protected String getConnectionFromArgs(ParsedArguments parsedArgs, String printer) throws Exception {
        String connectionString = "";

        if (parsedArgs.containsOption(ZebraCommandConstants.DRIVER_OPTION)) {
            connectionString = "USB:" + printer;
            verboseFormatPrint("Connecting via ZDesigner Driver to %s%n", printer);
        } else if (parsedArgs.containsOption(ZebraCommandConstants.TCP_OPTION)) {
            connectionString = "TCP:" + printer;
            verboseFormatPrint("Connecting via TCP to %s%n", printer);
        } else if (parsedArgs.containsOption(ZebraCommandConstants.TLS_OPTION)) {
            connectionString = "TLS:" + printer;
            verboseFormatPrint("Connecting via TLS to %s%n", printer);
        } else {
            connectionString = printer;
            verboseFormatPrint("Connecting to %s%n", connectionString);
        }

        return connectionString;
    }
    
    /**
     * maxLineLength is the description width; with useOffset the indent is 80 - maxLineLength
     * spaces, or none if that is not positive. Each existing line is wrapped and trimmed
     * separately and followed by a newline and the indent; the final replaceAll strips that tail
     * from the last line.
     */
    public String blockWrite(String description, int maxLineLength, boolean useOffset) {
    	String offSet = "";
    	if(useOffset) {
	    	StringBuffer offSetBuilder = new StringBuffer();
	    	for(int i = 0; i < (80 - maxLineLength); i++) {
	    		offSetBuilder.append(" ");
	    	}
	    	offSet = offSetBuilder.toString();
    	}
    	
    	//Take care of descriptions with pre-existing more than one line of text
    	String[] linesOfText = description.split("\n");
    	 StringBuilder description_wrapped = new StringBuilder();

    	for(String line : linesOfText) {
	    	//Append longer words to next line
	    	description_wrapped.append(wrapStringWithoutNewlines(line, maxLineLength, offSet).trim() + "\n" + offSet);
    	}
    	
    	//Get rid of newline plus spaces at end of description if they exist.
    	return description_wrapped.toString().replaceAll("\\n\\s*$", "");
    }
    

	
	// Wraps a single line at spaces to the given width, indenting each continuation line with the offset
	private String wrapStringWithoutNewlines(String stringToBeWrapped, int width, String offSet) {
		  if ( stringToBeWrapped == null ) return null;

		  final String newline = "\n" + offSet;

		  // Clamped so the loop always advances.
		  if ( width < 1) width = 1;
		  int pos=0;
		  StringBuilder buff = new StringBuilder(stringToBeWrapped.length() + 32);
		  int wrap;
		  

		  // Example, "aaa bbb ccc" at width 5: the last space at or before index 5 is 3, giving
		  // "aaa"; from 4 the last space at or before 9 is 7, giving "bbb"; "ccc" then fits and is
		  // appended after the loop.
		  while(stringToBeWrapped.length() - pos > width) {

		    // Skips a space at a break point so no line starts with one.
		    if(stringToBeWrapped.charAt(pos) == ' '){
		      pos+=1;
		      continue;
		    }
		    // A result below pos means the current word alone is longer than width.
		    wrap= stringToBeWrapped.lastIndexOf(' ', width+pos);

		    if(wrap >= pos){
		      buff.append(stringToBeWrapped.substring(pos, wrap));
		      buff.append(newline);
		      pos =wrap + 1;
		      continue;
		    }
		    // Then break at the first space after that word, letting this line run over width.
		    wrap = stringToBeWrapped.indexOf(' ',width+pos);

		    if(wrap >=0) {
		      buff.append(stringToBeWrapped.substring(pos,wrap));
		      buff.append(newline);
		      pos =wrap + 1;
		      continue;
		    }
		    // No space is left, so the rest is taken whole; setting pos to the end makes the final
		    // append add nothing.
		    buff.append(stringToBeWrapped.substring(pos));
		    pos= stringToBeWrapped.length();

		  }
		  buff.append(stringToBeWrapped.substring( pos));

		  return buff.toString();
	}
}
