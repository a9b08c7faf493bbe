package net.belnofen.ysng;

public class GetPathFromUri4kitkat {
}
