attribute vec4 aPosition;
attribute vec2 aTextureCoord;
uniform float scaleX;
uniform float scaleY;
uniform float offsetX;
uniform float offsetY;
varying vec2 vTextureCoord;

void main() {
    gl_Position = aPosition;
    vTextureCoord = aTextureCoord * vec2(scaleX, scaleY) + vec2(offsetX, offsetY);
}
