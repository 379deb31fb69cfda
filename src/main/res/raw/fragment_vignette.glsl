precision mediump float;
uniform sampler2D inputTexture;
uniform vec3 iResolution;
uniform float innerRadius;
uniform float outerRadius;
varying vec2 vTextureCoord;

void main() {
    vec4 colour = texture2D(inputTexture, vTextureCoord);
    float r = length((vTextureCoord - 0.5) * iResolution.xy);
    gl_FragColor = vec4(colour.rgb * (1.0 - smoothstep(innerRadius, outerRadius, r)), colour.a);
}
