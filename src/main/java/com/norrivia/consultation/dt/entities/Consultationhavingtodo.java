package com.norrivia.consultation.dt.entities;

public class Consultationhavingtodo {

    public int todo;

    public int getTodo() {
        return todo;
    }

    public void setTodo(int todo) {
        this.todo = todo;
    }
}
