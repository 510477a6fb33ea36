package com.zebra.sdk.commandline.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The positional arguments and options of a command line. The token after an option is taken as
 * that option's argument unless it starts with '-'.
 */
public class ParsedArguments {

    private final List<String> args = new ArrayList<>();
    private final Map<String, String> options = new HashMap<>();

    public ParsedArguments(String[] tokens) {
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].startsWith("-") && tokens[i].length() > 1) {
                boolean takesNext = i + 1 < tokens.length && !tokens[i + 1].startsWith("-");
                options.put(tokens[i], takesNext ? tokens[++i] : null);
            } else {
                args.add(tokens[i]);
            }
        }
    }

    /**
     * @return the positional argument at index i, or null when there is none.
     */
    public String getArg(int i) {
        return i < args.size() ? args.get(i) : null;
    }

    public int getArgSize() {
        return args.size();
    }

    public void addArg(String arg) {
        args.add(arg);
    }

    public boolean containsOption(Option option) {
        return options.containsKey("-" + option.getName()) || options.containsKey("--" + option.getLongName());
    }

    /**
     * @return the option's argument, or null when the option or its argument is absent.
     */
    public String getOptionArgument(Option option) {
        String argument = options.get("-" + option.getName());
        return argument != null ? argument : options.get("--" + option.getLongName());
    }
}
