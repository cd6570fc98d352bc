/*
 * Holds one inscription: its title, category and the lines of text shown and used as a whole.
 */
package com.pelvovik.demo.text.bean;

import java.util.ArrayList;

public class InscriptionInfo {

    private ArrayList<String> lines;
    private String category;
    private String title;



    public ArrayList<String> getLines() {
        return lines;
    }

    public String getTitle() {
        return title;
    }

    public void setLines(ArrayList<String> lines) {
        this.lines = lines;
    }



    public void setCategory(String category) {
        this.category = category;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJoinedText(){
        StringBuilder builder = new StringBuilder();
        // Lines are joined with no separator, and lines must be set before this is called because
        // a null list cannot be iterated.
        for (String line: lines){
            builder.append(line);
        }

        return  builder.toString();
    }

}
